/*
 * Stand-in for the maker's billing server in a Start run: the billing SDK's sandbox host (127.0.0.1:18081, the strings
 * cyrorel_sandbox_host_abroad*). It numbers each order it is asked to create ("orderNo" O1, O2, ...) and accepts every
 * other request ("code" 1), in the JSON form the billing sessions read; it prints each request.
 */
package enginehost;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

class SandboxServer extends Dispatcher {

    private final AtomicInteger orders = new AtomicInteger();

    static void start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new SandboxServer());
        server.start(InetAddress.getByName("127.0.0.1"), 18081);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String answer = request.getPath().contains("/order/create")
                ? "{\"code\":1,\"orderNo\":\"O" + orders.incrementAndGet() + "\"}" : "{\"code\":1}";
        System.out.println("  server " + request.getPath() + " -> " + answer);
        return new MockResponse().setBody(answer);
    }
}
