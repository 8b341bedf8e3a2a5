// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// a thin adapter handing on to the served client com.github.signalr4j:signalr4j (same API, other package).
package microsoft.aspnet.signalr.client;

public interface MessageReceivedHandler extends com.github.signalr4j.client.MessageReceivedHandler {
}
