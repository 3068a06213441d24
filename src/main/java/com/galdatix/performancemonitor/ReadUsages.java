package com.galdatix.performancemonitor;

import android.app.Activity;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class ReadUsages extends Activity {

	static Double batF;
	static Double batU;

	static long memFree;
	static long memUsed;
	static long tMem;

	static Double sysPro;
	static Double userPro;

	static void readProcUsage() {	

		Process process = null;
		try {

			process=Runtime.getRuntime().exec(
					"top -n 1");
			BufferedReader reader=new BufferedReader( new InputStreamReader(process.getInputStream()),8192 );

			// Only the first 32 characters of the top output are needed for the CPU summary
			char[] cpuBuffer = new char[32];
			reader.read(cpuBuffer, 0, 32);

			String tempStr = String.valueOf(cpuBuffer);
			tempStr = tempStr.substring(3, 32);

			String[] cpuUsage=tempStr.split("\\s+");


			// Token 3 becomes sysPro and token 1 userPro, each without its trailing "%,".
			sysPro = Double.parseDouble(cpuUsage[3].replace("%,",""));
			userPro = Double.parseDouble(cpuUsage[1].replace("%,",""));
			
			process.destroy();

		} catch (Exception e) {
			if (process != null)
				process.destroy();

		}
	}

	static void readMemUsage() {	

		try {

			Process process=Runtime.getRuntime().exec(
					"cat /proc/meminfo");
			BufferedReader reader=new BufferedReader( new InputStreamReader(process.getInputStream()),8192 );

			// First two lines: MemTotal and MemFree, in kB
			String tempStr = reader.readLine();
			tempStr = tempStr + reader.readLine();

			String[] memUsage=tempStr.split("\\s+");

			// The lines join with no separator, so "kB" fuses with "MemFree:" and both totals land
			// at tokens 1 and 3; dividing by 1024 truncates to MB, e.g. 2048000 kB gives 2000.
			tMem = (long) (Double.parseDouble(memUsage[1])/1024);
			memFree = (long) (Double.parseDouble(memUsage[3])/1024);
			memUsed = tMem - memFree;

			process.destroy();

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}	

	static void readBatteryUsage() {

		String level = "";
		String scale = "";
		char[] temp = new char[3];

		try {
			
			List<String> out = Shell.SU.run("dumpsys battery");
			String tempStr = out.toString();
			tempStr = tempStr.replace(" ", "");
			tempStr = tempStr.replace(":", ",");

			// Values follow "level," and "scale," and take at most three characters, up to the next comma
			int index = tempStr.indexOf("level");
			// Offset 6 skips "level," and the three-character window takes the digits, e.g. "85,"
			// becomes 85 and "5,s" becomes 5.
			tempStr.getChars(index + 6, index + 9, temp, 0);
			level = new String(temp).split(",")[0];

			index = tempStr.indexOf("scale");
			tempStr.getChars(index+6, index+9, temp, 0);
			scale = new String(temp).split(",")[0];

			level.trim();
			scale.trim();

			batF = Double.parseDouble(level);
			// For example, scale 100 and level 85 give batU 15.
			batU = Double.parseDouble(scale) - batF;

		}catch(Exception e ) { 

		}
		
	}
}
