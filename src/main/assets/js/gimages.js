function () {
    var items = [];
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length && items.length < MAX_COUNT; i++) {
        var src = images[i].getAttribute('data-src') || images[i].src;
        if (src && (src.indexOf('data:image') == 0 || src.indexOf('http') == 0)) {
            items.push(src);
        }
    }
    window.location.href = 'dbevent://onLoaded&' + encodeURIComponent(JSON.stringify({items: items}));
}
