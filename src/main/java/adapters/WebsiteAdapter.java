/*
 * Lists ResourceInfo websites with their description, URL and favicon, plus an optional delete
 * button. The favicon is loaded through the shared ImageLoader from the root favicon.ico of the
 * site's host, with a web-site icon on failure. Pressing delete opens a confirmation dialog, and
 * only a Yes answer forwards the description and URL to the listener set by setDeleteListener.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.dalvifen.dictbox.model.ResourceInfo;
import com.dalvifen.dictboxar.R;

import java.net.MalformedURLException;
import java.net.URL;

public class WebsiteAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;

	/**
	 * Read at each bind, so a change shows only after the rows are redrawn.
	 */
	public boolean showDelete;
	
	public interface DeleteListener {
		public void onDelete(String desciption, String url);
	}
	
	/**
	 * May be null, which counts as empty.
	 */
	private ResourceInfo[] websites;
	
	/**
	 * May be null; a confirmed delete then does nothing.
	 */
	DeleteListener listener;
	
	/**
	 * Carries the row's values captured at bind time, so the dialog reports the row that was
	 * clicked even after its view is recycled.
	 */
	static class DeleteClickListener implements View.OnClickListener {
		final WebsiteAdapter adapter;
		final String desciption;
		final String url;
		
		DeleteClickListener(WebsiteAdapter adapter, String desciption, String url) {
			this.adapter = adapter;
			this.desciption = desciption;
			this.url = url;
		}
		
		@Override
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by the button code.
			final DeleteConfirmListener confirmListener = new DeleteConfirmListener(this);
			
			new AlertDialog.Builder(WebsiteAdapter.getContext(adapter))
					.setMessage("This action can't be undone. Are you sure to delete '" + this.desciption + "'?")
					.setPositiveButton("Yes", confirmListener)
					.setNegativeButton("No", confirmListener).show();
			
		}
		
		
		static class DeleteConfirmListener implements DialogInterface.OnClickListener {
			final DeleteClickListener clickListener;
			
			DeleteConfirmListener(DeleteClickListener clickListener) {
				this.clickListener = clickListener;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No, or dismissing the dialog, does nothing.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					final DeleteListener listener = this.clickListener.adapter.listener;
					if (listener != null)
						listener.onDelete(this.clickListener.desciption, this.clickListener.url);
				}
			}
		}
	}

	public void setDeleteListener(DeleteListener listener)
	{
		this.listener = listener;
	}
	
	static class WebsiteHolder {
		ImageView image;
		TextView title;
		TextView subtitle;
		ImageButton deleteButton;
	}


	/**
	 * Lets the static nested listener reach the adapter's private context.
	 */
	private static Context getContext(WebsiteAdapter adapter) {
		return adapter.context;
	}
	
	public WebsiteAdapter(Context context, ResourceInfo[] resourceInfoes) {
		this.context = context;
		this.websites = resourceInfoes;

		this.inflater = LayoutInflater.from(this.context);

		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image)
				.showImageOnFail(R.drawable.ic_icon_error).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Port, path and query are dropped, so every page of a host maps to the same favicon.ico under
	 * its root. A malformed URL yields an empty string.
	 */
	private String faviconUrl(String pageUrl)
	{
		URL url = null;
		String favicon = "";
		try {
			url = new URL(pageUrl);
			favicon = url.getProtocol() + "://" + url.getHost() + "/favicon.ico";
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return favicon;
	}

	@Override
	public int getCount() {
		if (websites != null)
			return websites.length;
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (websites != null)
			return websites[position];

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		final WebsiteHolder holder;

		// There is only one layout, so a recycled view is assumed to carry a WebsiteHolder.
		if (convertView == null) {
			v = inflater.inflate(R.layout.listview_item_website, parent, false);
			
			holder = new WebsiteHolder();
			holder.title = ((TextView) v.findViewById(R.id.textView));
			holder.subtitle = ((TextView) v.findViewById(R.id.textViewSub));
			holder.image = ((ImageView) v.findViewById(R.id.imageViewWord));
			holder.deleteButton = (ImageButton) v.findViewById(R.id.buttonDelete);
			
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (WebsiteHolder) v.getTag();
		}

		// Final locals, so the click listener and image callback keep this row's values.
		final ResourceInfo website = websites[position];
		final String description = website.getDescription();
		final String url = website.url();

		holder.title.setText(website.getDescription());
		holder.subtitle.setText(website.url());
		
		if (showDelete)
			holder.deleteButton.setVisibility(View.VISIBLE);
		else
			holder.deleteButton.setVisibility(View.GONE);
		
		// Each bind replaces the button's listener, so a recycled row never deletes the site it
		// showed before.
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, description, url));

		ImageLoader.getInstance().displayImage(
				faviconUrl(website.url()), holder.image,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failure) {
						// Uses the captured holder to swap in the fallback icon after a failed
						// favicon load.
						holder.image.setImageResource(R.drawable.ic_action_web_site_light);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
		
		return v;
	}
}
