/*
 * Copies an asset folder into a temporary app folder with AnI2dMovingAsset and checks how repeat
 * copies behave. Existing files are kept unless needUpdateAllData is set, and the end marker file
 * can be created and then found. Through AnI2dActivity it also checks that checkUpdating and
 * checkCopiedFiles turn false once the save folder and the end marker file exist.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Copies src/test/assets/game, which the build packs into the apk. Robolectric's AssetManager.list
 * gives the files of nested folders as paths rather than the folders themselves, so the folder
 * copied here holds files only.
 */
public class AnI2dMovingAssetTest extends GameTestCase {

	@Test
	public void copiesWhatTheGameReadsFromFilesAndKeepsWhatIsThere() throws IOException {
		Path app = Files.createTempDirectory("app");
		// The copy goes to a fresh temporary folder, so every run starts empty.
		AnI2dMovingAsset moving = new AnI2dMovingAsset(RuntimeEnvironment.getApplication().getAssets(), app.toString());

		moving.copyDirectory("game");
		// Only files are copied, each under its folder path relative to the target.
		assertEquals(List.of("game/ItemImageData.dat", "game/save.dat"), files(app));
		assertEquals("items\n", read(app.resolve("game/ItemImageData.dat")));

		Path save = app.resolve("game/save.dat");
		// The save is overwritten by hand to see whether the next copy keeps it.
		AnI2dMovingAsset.copyFile(new ByteArrayInputStream("played".getBytes(StandardCharsets.UTF_8)), save.toFile());
		moving.copyDirectory("game");
		assertEquals("played", read(save));
		// needUpdateAllData makes the copy overwrite the existing file with the asset again.
		moving.needUpdateAllData = true;
		moving.copyDirectory("game");
		assertEquals("fresh save\n", read(save));

		assertFalse(moving.isExistedFile("end.dat"));
		moving.createFile("end.dat");
		assertTrue(moving.isExistedFile("end.dat"));
	}

	@Test
	public void gameLooksForTheCopyInItsSaveFolder() throws IOException {
		// Storage is mounted so savePath points at external storage, where nothing exists yet.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(null);
		// With no save folder, both checks report that copying is still needed.
		assertTrue(AnI2dActivity.checkUpdating());
		assertTrue(AnI2dActivity.checkCopiedFiles());

		File save = new File(AnI2dActivity.savePath);
		// Creating the save folder turns checkUpdating false; checkCopiedFiles needs the end
		// marker as well.
		assertTrue(save.mkdirs());
		assertFalse(AnI2dActivity.checkUpdating());
		assertTrue(new File(save, AnI2dActivity.EndFile).createNewFile());
		assertFalse(AnI2dActivity.checkCopiedFiles());
	}

	/**
	 * Relative paths with '/' and sorted, so the list compares the same on any platform.
	 */
	private static List<String> files(Path root) throws IOException {
		try (Stream<Path> all = Files.walk(root)) {
			return all.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
					.sorted().collect(Collectors.toList());
		}
	}

	private static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
