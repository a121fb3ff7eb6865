package com.selnoza.infraredremoteforappletv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selnoza.infraredremoteforappletv.MainActivity.Command;

import org.junit.Test;

public class RemoteTest extends AppHost {

	@Test
	public void launch() {
		installEmitter(true);
		MainActivity remote = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
		assertTrue(remote.findViewById(R.id.upButton).isShown());
		assertNotNull(remote.irManager);
		remote.findViewById(R.id.downButton).performClick();
		assertEquals(1, sent().size());
		assertArrayEquals(frame(Command.DOWN), sent().get(0));
	}
}
