package com.welnoto.pricenotifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import webstore.StoreServer;

/**
 * Runs the store stand-in on a copy of its catalogue around each test, and stops the app's update
 * thread after it.
 */
public class StoreRule extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	private File catalogue;
	public StoreServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		catalogue = folder.newFile("catalogue.txt");
		Files.copy(StoreServer.CATALOGUE.toPath(), catalogue.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		server = new StoreServer(catalogue);
	}

	@Override
	protected void after() {
		AmznDataList.INSTANCE.requestStopUpdating();
		server.stop();
		folder.delete();
	}

	/** Changes a price in the catalogue; the store shows it on the next request. */
	public void changePrice(String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
		Files.write(catalogue.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}
}
