// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// a thin adapter handing on to the served client com.github.signalr4j:signalr4j (same API, other package).
package microsoft.aspnet.signalr.client;

import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {
    private final com.github.signalr4j.client.SignalRFuture<V> future;

    public SignalRFuture(com.github.signalr4j.client.SignalRFuture<V> future) {
        this.future = future;
    }

    public V get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public SignalRFuture<V> done(Action<V> action) {
        future.done(action);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        future.onError(callback);
        return this;
    }
}
