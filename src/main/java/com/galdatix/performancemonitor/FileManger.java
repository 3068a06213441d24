package com.galdatix.performancemonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Browses external storage. bTrack holds the visited folders, and the storage root is always at
 * its bottom.
 */
public class FileManger extends Activity {

	static int count = 0;
	ListView lw;
	int totalFiles;
	int totalFol;
	ImageButton btnBack;
	Stack<String> bTrack;
	/**
	 * True after descending into a folder or going back to one below the root. The top of bTrack
	 * is then the folder on screen, and back must pop it before popping the parent.
	 */
	Boolean sameDir = false;
	TextView empFol, folName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_mgt_layout);

		bTrack = new Stack<String>();

		empFol = (TextView) findViewById(R.id.txtEmpFol);
		folName = (TextView) findViewById(R.id.txtFolName);
		empFol.setTextColor(Color.RED);
		folName.setTextColor(Color.WHITE);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		final String mySdCard = Environment.getExternalStorageDirectory()
				.toString();

		bTrack.push(mySdCard);
		showFiles(mySdCard);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				empFol.setVisibility(View.INVISIBLE);
				// Example: the stack is [root, A, B], B is on screen and sameDir is set. B is
				// popped, then A is popped, shown and pushed again, leaving [root, A] with A on top.
				if (sameDir) {
					bTrack.pop();
					sameDir = false;
				}
				String prev = bTrack.pop();
				showFiles(prev);

				// Once the root itself has been popped, it is pushed back so the stack is never
				// left empty, and the back button is hidden.
				if (bTrack.isEmpty()) {

					bTrack.push(mySdCard);
					btnBack.setVisibility(View.INVISIBLE);
				} else {
					bTrack.push(prev);
					sameDir = true;
				}

			}
		});

	}

	void showFiles(String name) {

		List<HashMap<String, String>> l = new ArrayList<HashMap<String, String>>();
		final File SdFiles = new File(name, "");

		folName.setText(SdFiles.getName());
		final File[] fList = SdFiles.listFiles();

		if (fList != null) {
			for (int i = 0; i < fList.length; i++) {

				if ((fList[i].isDirectory() == true) && fList[i].isHidden() != true) {
					HashMap<String, String> hasmp = new HashMap<String, String>();
					// calFiles overwrites totalFol and totalFiles, so they must be read right
					// after this call, before the next folder is counted.
					calFiles(fList[i].getPath());
					hasmp.put("name", fList[i].getName());
					hasmp.put("size",
							"Folders: " + totalFol + "     Files: "
									+ totalFiles);
					hasmp.put("pic", Integer.toString(R.drawable.folder_icon));
					l.add(hasmp);

				}

				else if ((fList[i].isFile() == true) && fList[i].isHidden() != true) {
					HashMap<String, String> hasmp = new HashMap<String, String>();
					hasmp.put("name", fList[i].getName());
					hasmp.put("size", "File");
					hasmp.put("pic", Integer.toString(R.drawable.file_icon));
					l.add(hasmp);

				}
			}

			
			// Sorts by the "size" text in descending order. "Folders: ..." sorts above "File", so
			// folders come first. Folders then follow that text, so "Folders: 9" precedes
			// "Folders: 10". The sort is stable, so files keep their listing order.
			Collections.sort(l, new Comparator<HashMap<String, String>>() {
				public int compare(HashMap<String, String> lhs,
						HashMap<String, String> rhs) {
					return (rhs.get("size").compareTo(lhs.get("size")));
				}
			});

			// fList includes hidden entries, so a folder holding only hidden items is not reported
			// empty. While going back to the root the stack is briefly empty, so no message shows
			// then.
			if (fList.length == 0 && bTrack.size() > 0) {
				empFol.setVisibility(View.VISIBLE);
				Toast.makeText(this, "Folder is Empty", Toast.LENGTH_LONG)
						.show();
			}

			String col[] = new String[] { "pic", "name", "size" };

			SimpleAdapter la = new SimpleAdapter(this, l,
					R.layout.list_content, col, new int[] { R.id.ImageItem,
							R.id.list_text, R.id.txtSubitem1 });

			lw = (ListView) findViewById(R.id.procListView);
			lw.setAdapter(la);

			OnItemClickListener itemClickListener = new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,
						final View view, int position, long id) {

					// Finds the clicked entry by matching the text of the row's first child
					// against the names in this listing. That listing was captured when the
					// adapter was built.
					final String s = (String) (((TextView) ((RelativeLayout) view)
							.getChildAt(0)).getText());

					for (int i = 0; i < fList.length; i++) {

						if (fList[i].getName().equals(s)
								&& fList[i].isDirectory() == true
								&& fList[i].isHidden() != true) {
							sameDir = true;
							String path = fList[i].getPath();
							bTrack.push(path);
							showFiles(path);
							btnBack.setVisibility(View.VISIBLE);
							break;
						} else if (fList[i].getName().equals(s)
								&& fList[i].isFile() == true && fList[i].isHidden() != true) {
							try {
								// gets the path of the selected file in string
								String path = fList[i].getPath();
								// intent used to open the file
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								File file = new File(path); // original file;
								MimeTypeMap mime = MimeTypeMap.getSingleton();
								String extension = null;
								String fileName = file.getName();
								// get the extension of the selected file
								extension = fileName.substring(fileName
										.indexOf(".") + 1);
								while (extension.contains(".")) {
									extension = extension.substring(extension
											.indexOf(".") + 1);
								}
								// get the mimetype of the selected file on the
								// basis of its extension
								String type = mime.getMimeTypeFromExtension(extension);
								// set the data and choose which app to run that
								// file
								intent.setDataAndType(Uri.fromFile(file), type);
								// pass on the information to open the selected
								// file
								startActivityForResult(intent, 1);
							} catch (Exception e) {
								// Reached when no activity can open the file.
								Toast.makeText(getBaseContext(),"No App found to run this file",Toast.LENGTH_LONG).show();
								
							}
						}

					}

				}
			};

			lw.setOnItemClickListener(itemClickListener);

		} else {
			// listFiles returns null when the path is not a readable directory.
			Toast.makeText(getApplicationContext(), "No SD crad was found",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Counts only direct children, hidden ones included. Anything that is not a directory counts
	 * as a file.
	 */
	void calFiles(String name) {
		totalFol = 0;
		totalFiles = 0;

		File SdFiles = new File(name, "");
		File[] fList = SdFiles.listFiles();
		// unreadable folders have no listing
		if (fList == null)
			return;

		for (int i = 0; i < fList.length; i++) {
			if (fList[i].isDirectory())
				totalFol++;

			else
				totalFiles++;
		}

	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
