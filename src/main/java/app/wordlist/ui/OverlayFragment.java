/*
 * Overlay card that shows one random word from the default word list, with its definition hidden
 * until the guide text is tapped. The word is picked in `onCreateView`, and that pick drives the
 * heading, the meaning text, the bookmark star and the later actions. The bookmark button toggles
 * the word in the shared bookmark list and saves it. The goto button opens the main screen
 * carrying the word. Sound playback swaps the speaker icon for a spinner until an EventBus
 * `DictItem` event arrives with the matching request timestamp. The subscription is active only
 * between `onStart` and `onStop`.
 */
package app.wordlist.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.activity.OverlayActivity;
import com.dalvifen.dictbox.activity.WordOverlaySettingActivity;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverlayFragment extends Fragment {
    
    // UI Components
    TextView wordView;
    TextView descriptionView;
    TextView guideView;
    ImageView soundImage;
    ProgressBar soundProgress;
    ImageButton bookmarkButton;
    ImageButton gotoAppButton;
    
    // Data
    String currentWord = "";
    /**
     * Millisecond timestamp of the latest speak request; only a completion event carrying exactly
     * this value restores the icon, so replies to older requests are ignored.
     */
    long lastSoundRequestTime;
    /**
     * Created lazily by `randomIndex` on first use.
     */
    Random random;
    
    public static OverlayFragment newInstance() {
        return new OverlayFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_overlay, container, false);
        
        ImageView tvClose = (ImageView) rootView.findViewById(R.id.btnClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The cast assumes the host is an `OverlayActivity`; any other host throws
                // `ClassCastException` here.
                OverlayActivity activity =  (OverlayActivity) getActivity();
                if(activity != null){
                    activity.finish();
                }
            }
        
        });
                
        // Initialize UI components
        wordView = (TextView) rootView.findViewById(R.id.tvWord);
        descriptionView = (TextView) rootView.findViewById(R.id.tvDescription);
        descriptionView.setVisibility(View.GONE);
        
        guideView = (TextView) rootView.findViewById(R.id.tvGuide);
        guideView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(descriptionView!=null){
                    // Toggles the definition; while it is hidden the guide shows the tap hint, and
                    // while it is shown the hint is blanked.
                    if(descriptionView.getVisibility()==View.VISIBLE){
                        descriptionView.setVisibility(View.GONE);
                        guideView.setText("Tap to show definitions");
                    }else{
                        descriptionView.setVisibility(View.VISIBLE);
                        guideView.setText("");
                    }
                }
            }
        });
        
        bookmarkButton = (ImageButton) rootView.findViewById(R.id.buttonBookmarkAddRemove);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBookmarkClick();
            }
        });
        // Stays disabled until `loadRandomWord` finds a word, so a bookmark is never toggled for
        // an empty `currentWord`.
        bookmarkButton.setEnabled(false);
        
        gotoAppButton = (ImageButton) rootView.findViewById(R.id.buttonGotoApp);
        gotoAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });
        
        soundImage = (ImageView) rootView.findViewById(R.id.imgSound);
        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound();
            }
        });
        soundProgress = (ProgressBar) rootView.findViewById(R.id.soundProgressBar);

        loadRandomWord();
        return rootView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registration in `onStart` and removal in `onStop` mean a sound-finished event posted
        // while the card is stopped is missed, and the spinner stays visible.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem item) {
        // Matching on the timestamp pairs this event with the latest `playSound` request rather
        // than with any sound that finishes.
        if(lastSoundRequestTime == item.timestamp) {
            if(soundImage!=null && soundProgress!=null){
                soundImage.setVisibility(View.VISIBLE);
                soundProgress.setVisibility(View.GONE);
            }
        }
    }

    
    /**
     * Toggles membership: an existing word is removed and a new one is added through
     * `incrementWord`. Either way the list is saved and the star icon is refreshed to the new
     * state.
     */
    private void handleBookmarkClick() {
        if (WordListManager.getInstance().bookmarkList.containsWord(currentWord)) {
            // Remove from bookmarks
            WordListManager.getInstance().bookmarkList.removeWord(currentWord);
            WordListManager.getInstance().bookmarkList.save(true);
            updateBookmarkIcon();
        } else {
            // Add to bookmarks
            WordListManager.getInstance().bookmarkList.incrementWord(currentWord);
            WordListManager.getInstance().bookmarkList.save(true);
            updateBookmarkIcon();
        }
    }
    
    private void openMainActivity() {
        if(getActivity() == null) return;
        
        try {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // With `SINGLE_TOP`, an existing `MainActivity` at the top of its task receives the
            // intent instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The word extra is attached only when a word was loaded; otherwise the main screen
            // opens without one.
            if(currentWord != null && currentWord.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("word", currentWord);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void playSound() {
        if(soundImage != null && soundProgress != null) {
            soundImage.setVisibility(View.GONE);
            soundProgress.setVisibility(View.VISIBLE);
        }
        // The same timestamp is handed to `SoundManager` and kept here for matching in
        // `onMessageEvent`.
        lastSoundRequestTime = System.currentTimeMillis();
        SoundManager.getInstance().speak(currentWord, false, lastSoundRequestTime);
    }
    
    private void updateBookmarkIcon() {
        // Skipped while no word is loaded, leaving the layout's default icon in place.
        if (currentWord.length() > 0) {
            if (WordListManager.getInstance().bookmarkList.containsWord(currentWord)) {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_light);
            }
        }
    }
    
    int randomIndex(int range) {
        if (random == null) {
            random = new Random();
        }
        // `nextInt` throws for a range of zero or less, so callers must pass a positive list size.
        return random.nextInt(range);
    }
    
    void loadRandomWord() {
        try {
            // Get the default word list path
            String wordListPath = WordOverlaySettingActivity.getDefaultWordListPath();
            
            // Get the word list from manager
            WordList wordList = WordListManager.getInstance().getList(wordListPath);
            
            // Get random word
            int randomIndex = 0;
            // The size check keeps `randomIndex` from receiving zero. For an empty list the index
            // stays 0 and the bounds check below skips the whole update, leaving the card blank.
            if (wordList.words.size() > 0) {
                randomIndex = randomIndex(wordList.words.size());
            }
            
            // For example, a 10-word list yields an index from 0 to 9, always within range here.
            if (wordList.words.size() > randomIndex) {
                WordItem wordItem = wordList.words.get(randomIndex);
                currentWord = wordItem.getKey();
                
                // Update UI
                wordView.setText(org.apache.commons.lang3.StringUtils.capitalize( wordItem.getKey()));
                
                // Get meaning text
                String meaning = DictionaryManager.getInstance().getMeaningText(wordItem.getKey());
                descriptionView.setText(meaning);
                
                // Update bookmark icon
                updateBookmarkIcon();
                
                // Enable bookmark button
                if (bookmarkButton != null) {
                    bookmarkButton.setEnabled(true);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing list or dictionary error, leaves the card without a
            // word and shows a fallback message in the guide view.
            e.printStackTrace();
            if (guideView != null) {
                guideView.setText("Unable to load word");
            }
        }
    }
}
