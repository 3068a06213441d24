/*
 * Robolectric tests of FileManger. Before each test, a fixed tree is made under external storage:
 * Docs holding Sub and two files, Empty, a hidden .hidden folder, a.txt and b.png. The tests
 * launch the activity, read rows from the adapter's maps and tap them through performItemClick.
 * They cover listing order and counts, hidden entries being skipped, moving down into folders and
 * back up, the empty-folder and no-storage messages, and opening a file.
 */
package com.galdatix.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs on folders and files that the test makes in Robolectric's external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileMangerTest {
	File root;
	FileManger activity;

	@Before
	public void make() throws Exception {
		root = Environment.getExternalStorageDirectory();
		new File(root, "Docs/Sub").mkdirs();
		new File(root, "Docs/one.txt").createNewFile();
		new File(root, "Docs/two.txt").createNewFile();
		new File(root, "Empty").mkdirs();
		new File(root, ".hidden").mkdirs();
		new File(root, "a.txt").createNewFile();
		new File(root, "b.png").createNewFile();
	}

	ListView list() {
		return (ListView) activity.findViewById(R.id.procListView);
	}

	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			// Each adapter item is a map; only its name and size keys are read, joined as "name |
			// size".
			rows.add(row.get("name") + " | " + row.get("size"));
		}
		return rows;
	}

	/**
	 * Clicks the first row whose list_text equals name. An unknown name clicks nothing, so the
	 * next assertion fails instead.
	 */
	void tap(String name) {
		ListView list = list();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.list_text)).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void listsFoldersWithCountsThenFiles() {
		activity = Launch.start(FileManger.class);
		List<String> rows = rows();
		// Folders come first, each showing its subfolder and file counts in the size column.
		// .hidden is not listed, so four rows remain, with the two files in either order.
		assertEquals(List.of("Docs | Folders: 1     Files: 2", "Empty | Folders: 0     Files: 0"),
				rows.subList(0, 2));
		assertEquals(4, rows.size());
		assertTrue(rows.containsAll(List.of("a.txt | File", "b.png | File")));
		assertEquals(View.INVISIBLE, visibility(R.id.btnBack));
	}

	@Test
	public void entersAFolderAndGoesBack() {
		activity = Launch.start(FileManger.class);
		tap("Docs");
		assertEquals("Docs", ((TextView) activity.findViewById(R.id.txtFolName)).getText().toString());
		// Docs shows Sub, one.txt and two.txt: three rows, with the folder first.
		assertEquals("Sub | Folders: 0     Files: 0", rows().get(0));
		assertEquals(3, rows().size());
		assertEquals(View.VISIBLE, visibility(R.id.btnBack));

		// into Sub, back, into Sub again and back: each back goes up one level
		for (int i = 0; i < 2; i++) {
			tap("Sub");
			assertEquals("Sub", ((TextView) activity.findViewById(R.id.txtFolName)).getText().toString());
			activity.findViewById(R.id.btnBack).performClick();
			assertEquals("Docs", ((TextView) activity.findViewById(R.id.txtFolName)).getText().toString());
		}
		// The last back returns to the root, which hides the back button again.
		activity.findViewById(R.id.btnBack).performClick();
		assertEquals(4, rows().size());
		assertEquals(View.INVISIBLE, visibility(R.id.btnBack));
	}

	@Test
	public void emptyFolderAndMissingStorageAreReported() {
		activity = Launch.start(FileManger.class);
		tap("Empty");
		assertEquals(View.VISIBLE, visibility(R.id.txtEmpFol));
		assertEquals("Folder is Empty", ShadowToast.getTextOfLatestToast());

		// Renaming the storage root away leaves no storage for the second launch.
		root.renameTo(new File(root.getPath() + ".gone"));
		activity = Launch.start(FileManger.class);
		assertEquals("No SD crad was found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensAFileByItsMimeType() {
		activity = Launch.start(FileManger.class);
		tap("a.txt");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type is expected to follow the .txt extension, and the data is a file: URI of the
		// tapped file.
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(new File(root, "a.txt")), view.getData());
	}
}
