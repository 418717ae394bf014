/*
 * End-to-end tests that build a sketch folder with two generated PNG images and one text file,
 * start the real sketch on it once, then feed it mouse and key events and check its public fields:
 * resolution, height grid, toggles, view rotation and the STL file it writes. Each event is posted
 * to the running sketch, followed by a wait of a few frames so that it is handled before any
 * assert. All tests share the one sketch, so most compare against values read just before their
 * own events rather than against the start.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Drives the real sketch, started once on a sketch folder made here, with the events a user makes,
// at the positions makeControls() gives.
public class imagetoslt0_5Test {

	static imagetoslt0_5 s = new imagetoslt0_5();
	static File folder;
	// What the sketch shows once its start has eased
	static int startX, startY;
	static float startRotX, startRotY, startDark, startLight;

	@BeforeClass
	public static void start() throws Exception {
		// The sketch loads its images from data/ under this folder, which is why the files below
		// go there.
		folder = Files.createTempDirectory("sketch").toFile();
		new File(folder, "data").mkdir();
		image("example.png", 320, 200);
		image("tall.png", 100, 200);
		new File(folder, "data/notes.txt").createNewFile();
		PApplet.runSketch(new String[] { "--sketch-path=" + folder, "imagetoslt0_5" }, s);
		// The start values are read only after the eased rotation has reached its targets, so they
		// are settled numbers.
		waitFor(() -> s.frameCount > 2 && s.rotX == s.rotXT && s.rotY == s.rotYT);
		startX = s.resX;
		startY = s.resY;
		startRotX = s.rotX;
		startRotY = s.rotY;
		startDark = dark();
		startLight = light();
	}

	// White, with a black rectangle in the middle
	static void image(String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// For 320×200, the black area is 80<x<240 and 50<y<150, so the middle is black and the
		// corner pixels are white.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, x > w/4 && x < 3*w/4 && y > h/4 && y < 3*h/4 ? 0 : 0xffffff);
		ImageIO.write(img, "png", new File(folder, "data/" + name));
	}

	static float dark() {
		// The middle cell of the height grid falls on the black rectangle and cell [1][1] on the
		// white margin, for both images.
		return s.val[s.resX/2][s.resY/2];
	}

	static float light() {
		return s.val[1][1];
	}

	static void waitFor(BooleanSupplier done) {
		// Polls every 20 ms for up to 20 s, failing the test with "timed out" once the time is up.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); LockSupport.parkNanos(20000000))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	static void frames(int n) {
		// Counts from the current frame, so the wait covers n frames drawn after the call.
		int last = s.frameCount + n;
		waitFor(() -> s.frameCount >= last);
	}

	static void mouse(int action, int x, int y) {
		s.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
		// Posted events are handled on the sketch's own thread, so two frames give the event and a
		// draw after it time to run.
		frames(2);
	}

	static void press(int x, int y) {
		mouse(MouseEvent.PRESS, x, y);
	}

	static void key(int key, int keyCode) {
		s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char)key, keyCode));
		frames(2);
	}

	@Test
	public void startScalesTheImageAndRaisesItsDarkPixels() {
		// The 320×200 image comes out at half size, 160×100.
		assertEquals(160, startX);
		assertEquals(100, startY);
		assertTrue(startDark > startLight);
		assertEquals(30, startRotX, 0);
		assertEquals(0, startRotY, 0);
	}

	@Test
	public void arrowKeysTurnTheViewBy15Degrees() {
		float y = s.rotYT, x = s.rotXT;
		key(PApplet.CODED, PApplet.LEFT);
		key(PApplet.CODED, PApplet.UP);
		assertEquals(y-15, s.rotYT, 0);
		assertEquals(x+15, s.rotXT, 0);
		// Waits for the easing to finish so later tests start from a settled view.
		waitFor(() -> s.rotY == s.rotYT && s.rotX == s.rotXT);
	}

	@Test
	public void dragTurnsTheViewOutsideTheControlPanelOnly() {
		float y = s.rotYT, x = s.rotXT;
		// The move sets the previous mouse position, so the drag is +20 in x and −10 in y, which
		// turns the view by one degree per pixel.
		mouse(MouseEvent.MOVE, 500, 500);
		mouse(MouseEvent.DRAG, 520, 490);
		assertEquals(y+20, s.rotYT, 0);
		assertEquals(x+10, s.rotXT, 0);
		// At x=100 the same drag falls on the control panel and must leave both targets unchanged.
		mouse(MouseEvent.MOVE, 100, 500);
		mouse(MouseEvent.DRAG, 120, 490);
		assertEquals(y+20, s.rotYT, 0);
		assertEquals(x+10, s.rotXT, 0);
	}

	@Test
	public void heightAndZoomSlidersScaleTheHeights() {
		press(100, 267);
		assertEquals(300, s.hauteur, 0);
		press(174, 307);
		assertEquals(10, s.meshSize);
		// The dark cell's height is its full value 255 times the height 300 times the mesh size
		// 10, divided by the sketch width.
		assertEquals(255f*300*10/s.width, dark(), 1e-3);
	}

	@Test
	public void invertRaisesTheLightPixels() {
		press(32, 347);
		assertTrue(s.inverse);
		assertTrue(light() > dark());
		press(32, 347);
		assertTrue(dark() > light());
	}

	@Test
	public void borderRaisesTheOuterRowsAndColumnsAndOffRestoresThem() {
		press(82, 347);
		int x = s.resX-1, y = s.resY-1;
		for (float edge : new float[] { s.val[0][0], s.val[x][y/2], s.val[x/2][y], s.val[x][0], s.val[0][y] })
			assertEquals(dark(), edge, 0);
		press(82, 347);
		assertEquals(light(), s.val[0][0], 0);
		assertEquals(light(), s.val[x][y], 0);
		// With the image gone from disk, off loads none; on and invert then go on without one
		File file = new File(folder, "data/" + s.filename), away = new File(folder, "away");
		file.renameTo(away);
		press(82, 347);
		press(82, 347);
		assertFalse(s.preloaded);
		press(82, 347);
		press(32, 347);
		press(32, 347);
		away.renameTo(file);
		press(82, 347);
		assertTrue(s.preloaded);
	}

	@Test
	public void gridToggleShowsTheGrid() {
		press(32, 387);
		assertTrue(s.showGrid);
		press(32, 387);
		assertFalse(s.showGrid);
	}

	@Test
	public void listChoosesAnImageAndLeavesOutOtherFiles() {
		HashSet<String> chosen = new HashSet<String>();
		for (int item : new int[] { 142, 124 }) {
			press(30, 107);
			press(30, item);
			chosen.add(s.filename);
			// The tall 100×200 image scales to 80×160.
			assertEquals(s.filename.equals("tall.png") ? 80 : 160, s.resX);
			assertEquals(s.filename.equals("tall.png") ? 160 : 100, s.resY);
		}
		assertEquals(new HashSet<String>(Arrays.asList("example.png", "tall.png")), chosen);
		String last = s.filename;
		press(30, 107);
		// One row below the two images chooses nothing, which holds only if the text file is left
		// out of the list.
		press(30, 160);
		assertEquals(last, s.filename);
		// Presses the bar once more so the list is closed for later tests.
		press(30, 107);
	}

	@Test
	public void generateBangAndOtherKeysWriteOneBinarySTL() throws Exception {
		for (Runnable request : new Runnable[] { () -> press(32, 447), () -> key('g', 'G') }) {
			File stl = new File(folder, s.filename + ".stl");
			stl.delete();
			request.run();
			waitFor(() -> !s.record && stl.exists());
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(stl.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			int n = b.getInt(80);
			// Binary STL holds an 80-byte header, a little-endian triangle count at byte 80, then
			// 50 bytes per triangle.
			assertEquals(84 + 50*n, b.capacity());
			// Two triangles per grid cell: 160×100 gives 2·159·99 = 31482, with a 1% margin.
			assertEquals(2*(s.resX-1)*(s.resY-1), n, n/100);
			float low = Float.MAX_VALUE, high = -Float.MAX_VALUE, top = 0;
			for (int t = 0; t < n; t++)
				for (int v = 0; v < 3; v++) {
					// Skips the 12-byte normal; then vertex v starts 12·v bytes further and z lies
					// 8 bytes into it.
					float z = b.getFloat(84 + 50*t + 12*v + 20);
					low = Math.min(low, z);
					high = Math.max(high, z);
				}
			for (float[] column : s.val)
				for (float h : column) top = Math.max(top, h);
			// The file's z span must equal the highest value in the height grid.
			assertEquals(top, high-low, 1e-2);
			stl.delete();
			// Ten more frames without a new file show that one request writes only one file.
			frames(10);
			assertFalse(stl.exists());
		}
	}
}
