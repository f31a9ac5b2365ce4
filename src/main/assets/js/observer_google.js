function () {
  var last = "";
  var report = function (event) {
    var spans = document.querySelectorAll("span[jsname='W297wb']");
    var html = "";
    for (var i = 0; i < spans.length; i++) {
      html += "<span>" + encodeURIComponent(spans[i].textContent) + "</span>";
    }
    if (html.length > 0 && html != last) {
      last = html;
      window.location = "dbevent://" + event + "&" + html;
    }
  };
  report("onLoaded");
  new MutationObserver(function () { report("onDivContentChange"); }).observe(document.body, { childList: true, subtree: true, characterData: true });
}
