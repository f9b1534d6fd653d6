/* The page's side of the app's JS bridge: calls go out as a queue the app fetches after a
   yy:// navigation; answers and native calls come in through _handleMessageFromNative.
   It is run as a javascript: URL, which loses its line breaks: no line comments. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var outgoing = [];
    var handlers = {};
    var callbacks = {};
    var nextId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function send(message, callback) {
        if (callback) {
            message.callbackId = 'cb_' + (nextId++) + '_' + Date.now();
            callbacks[message.callbackId] = callback;
        }
        outgoing.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function receive(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var reply = function () {};
        if (message.callbackId) {
            var id = message.callbackId;
            reply = function (data) {
                send({responseId: id, responseData: data});
            };
        }
        var handler = handlers[message.handlerName];
        if (handler) {
            handler(message.data, reply);
        }
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            send({handlerName: name, data: data}, callback);
        },
        _fetchQueue: function () {
            var queue = JSON.stringify(outgoing);
            outgoing = [];
            frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(queue);
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            setTimeout(function () {
                receive(message);
            }, 0);
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
