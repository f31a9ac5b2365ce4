function tapWordAt(x, y) {
  var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(x, y) : null;
  if (!range || !range.startContainer || range.startContainer.nodeType != 3) return null;
  var text = range.startContainer.textContent;
  var start = range.startOffset, end = range.startOffset;
  while (start > 0 && /\S/.test(text.charAt(start - 1))) start--;
  while (end < text.length && /\S/.test(text.charAt(end))) end++;
  var before = text.substring(0, start).trim().split(/\s+/).pop() || "";
  var after = text.substring(end).trim().split(/\s+/)[0] || "";
  return [before, text.substring(start, end), after];
}
function switchToTapMode() {
  if (window.tapModeOn) return;
  window.tapModeOn = true;
  document.addEventListener("click", function (e) {
    var words = tapWordAt(e.clientX, e.clientY);
    if (!words || !words[1]) return;
    e.preventDefault();
    window.location = "dbevent://webview_onWLinkClicked&" + encodeURIComponent(JSON.stringify(words));
  }, true);
  window.location = "dbevent://webview_switchToTapModeDone&on";
}
