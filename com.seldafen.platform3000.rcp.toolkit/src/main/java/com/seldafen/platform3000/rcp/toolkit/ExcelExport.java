package com.seldafen.platform3000.rcp.toolkit;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Klasa eksportuje dane do arkusza Excel.
 * Przy okazji wykonuje niezbedne kodowanie danych.
 * 
 */
public class ExcelExport {

	private String data = "";
	
	private String encoding = "UTF-8";
	
	private String filename = "output.csv";
	
	/**
	 * Windows uses Cp1250; other systems take the JVM default from file.encoding. setEncoding
	 * overrides either choice.
	 */
	public ExcelExport(String data){
		this.data = data;
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			encoding = "Cp1250";
		} else {
			encoding = System.getProperty("file.encoding");
		}
	}

	/**
	 * Dane do eksportu.
	 * @return dane do eksportu.
	 */
	public String getData() {
		return data;
	}

	/**
	 * Ustawia dane do eksportu.
	 * @param data dane do eksportu.
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Zwraca nazwe pliku eksportu.
	 * @return nazwa pliku.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Ustawia nazwe pliku eksportu.
	 * @param filename nazwa pliku.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Zwraca kodowanie znakow pliku eksportu.
	 * @return ksztalt kodowania pliku eksportu.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Ustawia kodowanie znakow pliku eksportu.
	 * @param encoding ksztalt kodowania pliku eksportu.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Eksportuje dane do arkusza.
	 */
	public void run() {
		// The export runs later on the UI thread, so run() returns before the file exists, and the
		// getters are read only then.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				
				// zapisanie zdarzenia uzycia
				try {
					// A failed usage-stat write is only logged and does not stop the export.
					Platform5000UI.getDefault().getUsageStatsDAO().put("export_data_to_excel");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Target is <workspace>/export/<filename>; an export under the same name
				// overwrites the previous file.
				File outputFile = new File(Platform.getLocation() + "/export/" + getFilename());
				try {
					File outpuFileDir = new File(outputFile.getParent());
					// mkdir creates only the last directory level; the results here are ignored
					// because the stream below creates or truncates the file anyway.
					outpuFileDir.mkdir();
					outputFile.createNewFile();
					FileOutputStream fileOutStream = new FileOutputStream(outputFile);
	
					OutputStreamWriter outWriter =
						new OutputStreamWriter(
								fileOutStream,
								Charset.forName(getEncoding()));
					outWriter.write(getData());
					outWriter.flush();
					outWriter.close();
					fileOutStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Opens the file with the program the OS associates with its extension; this
				// happens even when writing failed.
				Program.launch(outputFile.getAbsolutePath());
				
				try {
					// The file is removed when the JVM exits, not when the external program closes
					// it.
					outputFile.deleteOnExit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
