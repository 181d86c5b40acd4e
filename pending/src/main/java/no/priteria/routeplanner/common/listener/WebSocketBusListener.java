/*
 * Turns text frames from an OkHttp web socket into bus position updates for a BusInMapListener.
 * onMessage passes each frame to parseJson, which keeps only records that target
 * "updateJourneyProgress" and carry an update list, then calls busListUpdated once per kept
 * record. Close and failure events are posted to the main looper before the listener hears of
 * them, while updates are delivered on the thread OkHttp calls onMessage from.
 */
package no.priteria.routeplanner.common.listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import no.priteria.routeplanner.model.BusInMap;
import no.priteria.routeplanner.model.BusInMapUpdate;
import no.priteria.routeplanner.model.NegotiateResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okio.ByteString;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketBusListener extends WebSocketListener {

    private static final String TAG = WebSocketBusListener.class.getName();
    /**
     * Built once in the constructor and shared by every parse; Date fields are read in the pattern
     * set there, which has no time-zone part.
     */
    private Gson gson;
    private BusInMapListener listener;

    public interface BusInMapListener {
        void initialListLoaded(List<BusInMap> busList);
        void busListUpdated(List<BusInMap> busList);
        void negotiateComplete(NegotiateResponse responseData);
        void connectionClosed();
        void connectionFailure();
    }

    public WebSocketBusListener(BusInMapListener busListener) {
        this.listener = busListener;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        this.gson = gsonBuilder.create();
    }

    /**
     * Splits on the U+001E separator character so one frame can carry several records, each
     * trimmed and parsed on its own. A piece that fails to parse is printed and skipped without
     * ending the loop, so a frame of three records with one malformed yields at most two updates.
     * Java's split drops trailing empty pieces, and any other blank piece makes Gson return null,
     * which the null check drops. Never returns null.
     */
    private List<BusInMapUpdate> parseJson(String json) {
        List<BusInMapUpdate> busInMapUpdateList = new ArrayList<>();
        String[] jsonObjects = json.split("\u001E");

        for (String jsonObject : jsonObjects) {
            try {
                BusInMapUpdate busInMapUpdate = gson.fromJson(jsonObject.trim(), BusInMapUpdate.class);
                if (busInMapUpdate != null && busInMapUpdate.getUpdates() != null && busInMapUpdate.getTarget().equals("updateJourneyProgress")) {
                    busInMapUpdateList.add(busInMapUpdate);
                }
            } catch(JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return busInMapUpdateList;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.i(TAG, "Websocket closed. Reason: " + reason);
        // Posting to the main looper runs connectionClosed on the UI thread, after this callback
        // has returned; onFailure does the same for connectionFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.connectionClosed();
            }
        });
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.i(TAG, "Websocket closing. Reason: " + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        super.onFailure(webSocket, throwable, response);
        Log.i(TAG, "Websocket failure. Stacktrace: " + throwable.getMessage());
        throwable.printStackTrace();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.connectionFailure();
            }
        });
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Log.w(TAG, "Websocket opened. Response: " + response.toString());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.i(TAG, "Websocket message received. Length: " + text.length());

        // Messages starting with an empty object are ignored.
        if (!text.startsWith("{}")) {
            // Each kept record is delivered separately, so a frame with two matching records gives
            // two busListUpdated calls in frame order.
            List<BusInMapUpdate> busInMapUpdateList = parseJson(text);
            if (busInMapUpdateList != null && !busInMapUpdateList.isEmpty()) {
                for (BusInMapUpdate busInMapUpdate : busInMapUpdateList) {
                    listener.busListUpdated(busInMapUpdate.getUpdates());
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.i(TAG, "Websocket data message received. Length: " + bytes.size());
    }
}
