package tw.gov.melvaren.pro.activity.rcm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient for the remote engineering (RCM) server. https runs over the platform's default SSL
 * sockets, which check the certificate and the host name; this socket factory stands in for the
 * one of org.apache.http.conn.ssl, which the Android runtime carries in an older form.
 */
public class MySSLSocketFactory implements LayeredConnectionSocketFactory {

    private final SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public static HttpClient createMyHttpClient() {
        return HttpClientBuilder.create().setSSLSocketFactory(new MySSLSocketFactory()).build();
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                InetSocketAddress localAddress, HttpContext context) throws IOException {
        Socket sock = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        sock.connect(remoteAddress, connectTimeout);
        return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, target, port, true);
        SSLParameters params = sslSocket.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(params);
        sslSocket.startHandshake();
        return sslSocket;
    }
}
