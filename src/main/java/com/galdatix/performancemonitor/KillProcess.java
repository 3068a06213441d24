/*
 * Lists running user-app processes from the output of ps and kills the ticked ones, or all of
 * them, with root shell commands. getProc rebuilds three parallel structures indexed by list
 * position: p_list holds the parsed processes, killList the tick state and procMap the names the
 * adapter shows. Each kill button checks root access, shows a spinner and runs the kills on a
 * background thread. That thread then posts to mHandler, which reloads the list and dismisses the
 * spinner on the main thread.
 */
package com.galdatix.performancemonitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootToolsException;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class KillProcess extends Activity {
	/**
	 * One flag per entry of p_list at the same index; the row checkboxes write it and the
	 * kill-selected thread reads it.
	 */
	boolean[] killList;
	ArrayList<Processes> p_list;
	String str;
	Button killAll, killSel, refBut;
	TextView totalProc;
	LayoutInflater inflater;
	ProgressDialog pd;
	ArrayList<HashMap<String, Object>> procMap;
	Handler mHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.process_listview_layout);

		killAll = (Button) findViewById(R.id.btnKillAll);
		killSel = (Button) findViewById(R.id.btnKillSel);
		refBut = (Button) findViewById(R.id.btnRefPro);
		totalProc = (TextView) findViewById(R.id.textView1);
		totalProc.setTextColor(Color.WHITE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Killing...");
		getProc();
		// Created on the main thread in onCreate, so handleMessage, and with it getProc's view
		// updates, runs there even though the message comes from a worker thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				getProc();
				pd.dismiss();

			}
		};

		killSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!RootTools.isAccessGiven()) {
					Toast.makeText(getApplicationContext(),
							"Fail: Root access is required to kill processes",
							Toast.LENGTH_LONG).show();

				} else if (p_list.size() > 0) {
					pd.show();

					Thread th = new Thread(new Runnable() {
						public void run() {
							// Index i of killList names p_list entry i, whose pid goes into a kill
							// -9 shell command.
							for (int i = 0; i < killList.length; i++) {
								if (killList[i]) {
									try {
										RootTools.sendShell("kill -9 "
												+ p_list.get(i).pid, 3000);

									} catch (IOException e1) {
										// toasts must be shown on the UI thread
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(),
														"failed to kill",
														Toast.LENGTH_LONG).show();
											}
										});
										e1.printStackTrace();
									} catch (RootToolsException e) {
										e.printStackTrace();
									} catch (TimeoutException e) {
										e.printStackTrace();
									}

								}
							}

							// Sent once after all kills, whether or not they succeeded, so the
							// list refreshes and the spinner closes.
							mHandler.sendEmptyMessage(0);
						}
					});
					th.start();
				} else
					getProc();

			}
		});

		refBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getProc();

			}
		});

		killAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!RootTools.isAccessGiven()) {
					Toast.makeText(
							getApplicationContext(),
							"Fail : Root access is required to kill processes",
							Toast.LENGTH_LONG).show();

				} else if (p_list.size() > 0) {
					pd.show();

					Thread th = new Thread(new Runnable() {
						public void run() {
							// killList has the same length as p_list, so this walks every listed
							// process regardless of its tick.
							for (int i = 0; i < killList.length; i++) {
								try {
									// Runs through Shell.SU instead of RootTools; an exception for
									// one pid shows a toast and the loop goes on.
									Shell.SU.run("kill -9 "
											+ p_list.get(i).pid);
								} catch (Exception e1) {

									// toasts must be shown on the UI thread
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(),
													"failed to kill", Toast.LENGTH_LONG)
													.show();
										}
									});

									e1.printStackTrace();
								}

							}
							mHandler.sendEmptyMessage(0);
						}
					});

					th.start();
				} else
					getProc();

			}

		});
	}

	void getProc() {

		// A new list on each call, so if ps fails the screen shows zero processes.
		p_list = new ArrayList<Processes>();
		Process proc;
		try {
			proc = Runtime.getRuntime().exec("ps");

			BufferedReader br = new BufferedReader(new InputStreamReader(
					proc.getInputStream()), 8192);

			// the first line is the column header
			str = br.readLine();
			str = br.readLine();
			while (str != null) {
				str = str.trim();
				String[] procRow = str.split("\\s+");

				// Columns are split on runs of whitespace: column 0 is the user, 1 the pid and 8
				// the name. Only users starting with app_ or u are kept; a row "u0_a52 1234 ..."
				// gives pid 1234.
				if (procRow[0].startsWith("app_") || procRow[0].startsWith("u")) {
					// The empty statement drops platform processes, this app, top, ps and names
					// containing .su; every other row becomes a Processes entry.
					if (procRow[8].contains("com.android.")
							|| procRow[8].contains("android.process.")
							|| procRow[8]
									.contains("com.galdatix.performancemonitor")
							|| procRow[8].equals("top")
							|| procRow[8].equals("ps")
							|| procRow[8].contains(".su"))
						;
					else {
						Processes p = new Processes(Integer
								.parseInt(procRow[1]), procRow[8], procRow[0]);
						p_list.add(p);
					}

				}
				str = br.readLine();

			}
			proc.destroy();
		} catch (IOException e) {
			e.printStackTrace();

		}
		// Sized to the fresh p_list, so ticks from the previous list never carry over to new
		// positions.
		killList = new boolean[p_list.size()];

		procMap = new ArrayList<HashMap<String, Object>>();

		if (p_list.size() > 0) {
			for (int i = 0; i <= p_list.size() - 1; i++) {
				killList[i] = false;
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("name", p_list.get(i).getP_Name());

				procMap.add(temp);
			}

			ListView lw = (ListView) findViewById(R.id.proList);
			CustomAdapter adapter = new CustomAdapter(this,
					R.layout.process_list, procMap);
			totalProc.setText("Running Processes (" + p_list.size() + ")");

			lw.setAdapter(adapter);
		} else {
			// none left: the old rows go
			((ListView) findViewById(R.id.proList)).setAdapter(null);
			totalProc.setText("Running Processes (0)");
		}
	}

	private class CustomAdapter extends ArrayAdapter<HashMap<String, Object>> {

		ViewHolder viewHolder;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<HashMap<String, Object>> rows) {
			super(context, textViewResourceId, rows);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are reused: a recycled view already carries its ViewHolder as its tag, so the
			// view lookups happen once per inflated row.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.process_list, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.proName);

				viewHolder.selctPro = (CheckBox) convertView
						.findViewById(R.id.selectPro);

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(procMap.get(position).get("name")
					.toString());
			// The state comes from killList, not from the recycled checkbox, so a reused row shows
			// the tick of its new position.
			viewHolder.selctPro.setChecked(killList[position]);
			// The listener is replaced on each bind so it captures the current position; a
			// recycled row would otherwise write to its old index.
			viewHolder.selctPro.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CheckBox mycb = (CheckBox) v;
					if (mycb.isChecked())
						killList[position] = true;
					else
						killList[position] = false;
				}

			});

			return convertView;
		}

		private class ViewHolder {
			TextView name;
			CheckBox selctPro;
		}
	}
}
