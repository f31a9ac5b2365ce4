function () {
  var last = "";
  var report = function (event) {
    var out = document.getElementById("tta_output_ta");
    var text = out ? (out.value || out.textContent || "").trim() : "";
    if (text.length > 0 && text != last && text != "...") {
      last = text;
      window.location = "dbevent://" + event + "&" + encodeURIComponent(text);
    }
  };
  report("onLoaded");
  new MutationObserver(function () { report("onDivContentChange"); }).observe(document.body, { childList: true, subtree: true, characterData: true, attributes: true });
}
