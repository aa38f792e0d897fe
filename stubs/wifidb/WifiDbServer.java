package wifidb;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the Wi-Fi database server, which is not part of this project: a static file server over
 * stubs/wifi-db/ on this machine's loopback. GET /NAME answers 200 with the file NAME, 404 where there is none.
 * Run: java stubs/wifidb/WifiDbServer.java PORT (from the project's root).
 */
public class WifiDbServer
{
	public static HttpServer start(int nPort) throws Exception
	{
		HttpServer oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		oServer.createContext("/", oExchange ->
		{
			File oFile = new File("stubs/wifi-db", new File(oExchange.getRequestURI().getPath()).getName());
			byte[] aBody = oFile.isFile() ? Files.readAllBytes(oFile.toPath()) : null;
			oExchange.sendResponseHeaders(aBody == null ? 404 : 200, aBody == null ? -1 : aBody.length);
			try (OutputStream oOut = oExchange.getResponseBody())
			{
				if (aBody != null)
					oOut.write(aBody);
			}
		});
		oServer.start();
		return oServer;
	}

	public static void main(String[] aArgs) throws Exception
	{
		start(Integer.parseInt(aArgs[0]));
	}
}
