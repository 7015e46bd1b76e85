/*
 * connect() opens an OkHttp WebSocket and sends CONNECT once it is open. Every text frame then
 * goes through received(): CONNECTED becomes heart-beat timers, resent subscriptions and an OPENED
 * event; ERROR becomes an ERROR event; everything else goes to mMessages, where each topic() picks
 * out its own subscription id. The socket, the connected flag and the subscription map are shared
 * between OkHttp's threads, Rx timers and callers. Callbacks check that their socket is still
 * mWebSocket, so a socket that was replaced or closed cannot change state.
 */
package com.evtator.stomplib;

import com.evtator.stomplib.dto.LifecycleEvent;
import com.evtator.stomplib.dto.StompHeader;
import com.evtator.stomplib.dto.StompMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A STOMP 1.2 client over an OkHttp WebSocket: connect with headers, heart-beats both ways,
 * subscribe to destinations, send to destinations, disconnect. The connection's changes come out of
 * lifecycle(), the messages of a destination out of topic().
 */
public class StompClient {
    private final String mUri;
    private final Map<String, String> mHttpHeaders;
    private final OkHttpClient mOkHttpClient;
    /**
     * A PublishSubject keeps nothing, so events sent before anyone subscribes to lifecycle() are
     * lost; subscribe before calling connect().
     */
    private final PublishSubject<LifecycleEvent> mLifecycle = PublishSubject.create();
    /**
     * Carries every frame except CONNECTED and ERROR, shared by all topics.
     */
    private final PublishSubject<StompMessage> mMessages = PublishSubject.create();
    /** subscription id -> destination, for the topics subscribed to */
    private final Map<String, String> mSubscriptions = new ConcurrentHashMap<>();
    /**
     * Subscription ids run 0, 1, 2 and so on for this client's life and are never reused, even
     * across reconnects.
     */
    private final AtomicInteger mNextId = new AtomicInteger();
    private final CompositeDisposable mHeartbeats = new CompositeDisposable();
    private int mClientHeartbeat = 0;
    private int mServerHeartbeat = 0;
    /**
     * Null when no socket is open or opening. It is set as soon as connect() asks OkHttp, so a
     * second connect() in the meantime is ignored.
     */
    private volatile WebSocket mWebSocket;
    private volatile boolean mConnected = false;
    /**
     * Time of the last frame of any kind, heart-beats included; read by the server heart-beat
     * check.
     */
    private volatile long mLastReceived;

    StompClient(String uri, Map<String, String> httpHeaders, OkHttpClient okHttpClient) {
        mUri = uri;
        mHttpHeaders = httpHeaders;
        mOkHttpClient = okHttpClient;
    }

    /** How often (ms) this client offers to send heart-beats; 0 for none. */
    public StompClient withClientHeartbeat(int ms) {
        // Read when connect() builds the CONNECT header and again when CONNECTED arrives, so set
        // it before calling connect().
        mClientHeartbeat = ms;
        return this;
    }

    /** How often (ms) this client wants the server's heart-beats; 0 for none. */
    public StompClient withServerHeartbeat(int ms) {
        mServerHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        // BUFFER keeps every event for a slow subscriber rather than dropping any.
        return mLifecycle.toFlowable(BackpressureStrategy.BUFFER);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Opens the WebSocket and sends CONNECT with these headers; OPENED follows the server's CONNECTED. */
    public void connect(List<StompHeader> headers) {
        if (mWebSocket != null) {
            return;
        }
        final List<StompHeader> connectHeaders = new ArrayList<>();
        connectHeaders.add(new StompHeader("accept-version", "1.1,1.2"));
        // A client value of 10000 and a server value of 20000 send heart-beat: 10000,20000,
        // meaning this client can beat every 10 s and wants the server's beats every 20 s.
        connectHeaders.add(new StompHeader("heart-beat", mClientHeartbeat + "," + mServerHeartbeat));
        if (headers != null) {
            connectHeaders.addAll(headers);
        }
        // These HTTP headers go on the WebSocket upgrade request, not into the STOMP frame.
        Request.Builder request = new Request.Builder().url(mUri);
        if (mHttpHeaders != null) {
            for (Map.Entry<String, String> header : mHttpHeaders.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        mWebSocket = mOkHttpClient.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // CONNECT waits for the upgrade to succeed; mConnected stays false until CONNECTED
                // answers it.
                webSocket.send(new StompMessage("CONNECT", connectHeaders, null).compile());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close so the closing handshake ends, echoing its code.
                webSocket.close(code, null);
                if (mWebSocket == webSocket) {
                    closed();
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (mWebSocket == webSocket) {
                    closed();
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure resets state itself and reports ERROR, not CLOSED. With mWebSocket now
                // null, a later closed() does nothing.
                if (mWebSocket == webSocket) {
                    mWebSocket = null;
                    mConnected = false;
                    mHeartbeats.clear();
                    mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
                }
            }
        });
    }

    /** Sends DISCONNECT and closes the socket; CLOSED follows. */
    public void disconnect() {
        WebSocket webSocket = mWebSocket;
        if (webSocket == null) {
            return;
        }
        // DISCONNECT is sent only after CONNECTED; before that, the socket is just closed.
        if (mConnected) {
            webSocket.send(new StompMessage("DISCONNECT", null, null).compile());
        }
        webSocket.close(1000, null);
        // CLOSED is emitted now rather than on the server's reply. The later onClosing or onClosed
        // callbacks see a different mWebSocket and skip it.
        closed();
    }

    /**
     * The messages of a destination. Subscribing sends SUBSCRIBE (at once, or when the connection
     * opens); disposing sends UNSUBSCRIBE.
     */
    public Flowable<StompMessage> topic(final String destination) {
        // defer gives each subscriber its own id, so subscribing twice to one topic makes two
        // server subscriptions.
        return Flowable.defer(() -> {
            final String id = String.valueOf(mNextId.getAndIncrement());
            return mMessages.toFlowable(BackpressureStrategy.BUFFER)
                .filter(message -> "MESSAGE".equals(message.getStompCommand()) && id.equals(message.findHeader("subscription")))
                .doOnSubscribe(subscription -> {
                    // The subscription is recorded before sending so received() can resend it on
                    // CONNECTED. When not yet connected, that resend is the only SUBSCRIBE.
                    mSubscriptions.put(id, destination);
                    if (mConnected) {
                        subscribe(destination, id);
                    }
                })
                .doFinally(() -> {
                    // Runs on dispose, completion or error. Removing the entry first keeps a later
                    // reconnect from subscribing again.
                    mSubscriptions.remove(id);
                    WebSocket webSocket = mWebSocket;
                    if (mConnected && webSocket != null) {
                        List<StompHeader> headers = new ArrayList<>();
                        headers.add(new StompHeader("id", id));
                        webSocket.send(new StompMessage("UNSUBSCRIBE", headers, null).compile());
                    }
                });
        });
    }

    /** Sends data to a destination; fails when the connection is not open. */
    public Completable send(final String destination, final String data) {
        // fromAction is lazy: the checks and the frame happen on subscribe, not when send() is
        // called.
        return Completable.fromAction(() -> {
            WebSocket webSocket = mWebSocket;
            if (!mConnected || webSocket == null) {
                throw new IllegalStateException("not connected");
            }
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("destination", destination));
            headers.add(new StompHeader("content-type", "application/json;charset=UTF-8"));
            // OkHttp's send returns false when it will not queue the frame, for example on a
            // closing socket.
            if (!webSocket.send(new StompMessage("SEND", headers, data).compile())) {
                throw new IllegalStateException("not sent");
            }
        });
    }

    /**
     * Expects mWebSocket to be set; it is called only when mConnected is true or from received().
     */
    private void subscribe(String destination, String id) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", id));
        headers.add(new StompHeader("destination", destination));
        mWebSocket.send(new StompMessage("SUBSCRIBE", headers, null).compile());
    }

    private void received(String text) {
        // Stamped before parsing so that heart-beats count as signs of life.
        mLastReceived = System.currentTimeMillis();
        StompMessage message = StompMessage.from(text);
        if (message == null) {
            return; // heart-beat
        }
        if ("CONNECTED".equals(message.getStompCommand())) {
            mConnected = true;
            startHeartbeats(message.findHeader("heart-beat"));
            // Resends every recorded subscription with its old id, so topic filters still match
            // after a reconnect. This happens before OPENED so listeners find the subscriptions in
            // place.
            for (Map.Entry<String, String> subscription : mSubscriptions.entrySet()) {
                subscribe(subscription.getValue(), subscription.getKey());
            }
            mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
        } else if ("ERROR".equals(message.getStompCommand())) {
            // An ERROR frame only raises an event; this code does not close the socket for it.
            mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(message.findHeader("message"))));
        } else {
            mMessages.onNext(message);
        }
    }

    /** The server's "heart-beat: sx,sy" against ours: each side beats at the larger of the two asked. */
    private void startHeartbeats(String serverHeartbeat) {
        mHeartbeats.clear();
        int sx = 0, sy = 0;
        // A missing header or one with no comma leaves 0,0, and then neither timer starts.
        if (serverHeartbeat != null && serverHeartbeat.contains(",")) {
            String[] beats = serverHeartbeat.split(",");
            sx = Integer.parseInt(beats[0].trim());
            sy = Integer.parseInt(beats[1].trim());
        }
        if (mClientHeartbeat > 0 && sy > 0) {
            // sy is how often the server wants this client's beats. If this client asks for 10000
            // and the server for 5000, the client beats every 10000 ms.
            mHeartbeats.add(Observable.interval(Math.max(mClientHeartbeat, sy), TimeUnit.MILLISECONDS).subscribe(tick -> {
                WebSocket webSocket = mWebSocket;
                if (webSocket != null) {
                    webSocket.send("\n");
                }
            }));
        }
        if (mServerHeartbeat > 0 && sx > 0) {
            // If this client asks for 10000 and the server offers 15000, checks run every 15 s and
            // report a failure after 30 s of silence.
            final long expected = Math.max(mServerHeartbeat, sx);
            mHeartbeats.add(Observable.interval(expected, TimeUnit.MILLISECONDS).subscribe(tick -> {
                // some slack for the network, as the spec advises
                if (System.currentTimeMillis() - mLastReceived > expected * 2) {
                    // The event repeats on each tick while the silence lasts; the connection is
                    // not closed here.
                    mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT));
                }
            }));
        }
    }

    /**
     * Synchronized so that disconnect() on a caller thread and OkHttp's close callbacks emit
     * CLOSED only once.
     */
    private synchronized void closed() {
        if (mWebSocket == null) {
            return;
        }
        mWebSocket = null;
        mConnected = false;
        mHeartbeats.clear();
        mLifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }
}
