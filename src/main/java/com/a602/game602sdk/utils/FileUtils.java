/*
 * Keeps one device identifier outside the app's own data by writing it as a .finfor file into five
 * fixed directories on external storage, and reads it back from the first one found.
 * readMyOnlyDeviceId is the entry point: it prefers the token in SharedPreferences, lets a .finfor
 * file on disk override it when storage permission is held, and creates a new MD5 token when
 * neither exists. It saves the result back to preferences each time. The ID is both the file name
 * and its content. An update APK is also saved into the first of those directories.
 */
package com.a602.game602sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备唯一id的本地存储：
 * 在外部存储的几个目录（temp，Android，DCIM，微信，qq浏览器）下
 * 以 id.finfor 文件保存同一个id
 */
public class FileUtils {

	/**
	 * All paths are fixed when the class loads, from the external storage root at that moment.
	 */
	private static String rootDataPathOne = Environment
			.getExternalStorageDirectory().getPath() + "/temp";
	private static String rootDataPathtWO = Environment
			.getExternalStorageDirectory().getPath() + "/Android";
	private static String rootDataPathThree = Environment
			.getExternalStorageDirectory().getPath() + "/DCIM";
	private static String rootDataPathFour = Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.tencent.mm";
	private static String rootDataPathFive = Environment
			.getExternalStorageDirectory().getPath() + "/com.tencent.mtt";
	/**
	 * Same directory as rootDataPathOne, so the update APK sits beside a .finfor file there.
	 */
	public static String rootDataPathApk = Environment
			.getExternalStorageDirectory().getPath() + "/temp";

	//这里判断指定的文件里面有没有finfor结尾的文件
	//没有就存入进来，有就拿出来
	//读取到了 就直接返回这个id值
	//没有读取到就生成 并且返回这个id值
	private static String getStringBuilderDevice() {
		// Scans the five directories in list order and takes the first .finfor file in the first
		// directory that has one. If none is found, it makes an MD5 of the pseudo ID plus the
		// current milliseconds and writes it to all five directories. Lines read are joined with
		// no separator, and a read failure returns null.
		StringBuilder builder = new StringBuilder();
		File file1 = new File(rootDataPathOne);
		File file2 = new File(rootDataPathtWO);
		File file3 = new File(rootDataPathThree);
		File file4 = new File(rootDataPathFour);
		File file5 = new File(rootDataPathFive);
		File finforFile = null;

		List<File> fileList = new ArrayList<>();
		fileList.add(file1);
		fileList.add(file2);
		fileList.add(file3);
		fileList.add(file4);
		fileList.add(file5);

		for (int i = 0; i < fileList.size(); i++) {
			File file = fileList.get(i);
			if (finforFile == null) {
				if (file.exists()) {
					File[] listFiles = file.listFiles();
					if (listFiles != null && listFiles.length != 0) {
						for (int j = 0; j < listFiles.length; j++) {
							File tempFile = listFiles[j];
							String absolutePath = tempFile.getAbsolutePath();
							if (absolutePath.endsWith(".finfor")) {
								finforFile = tempFile;
								break;
							}
						}
					} else {
						Log.e("FileUtils", "getStringBuilderDevice file1.listFiles 获取为空");
					}
				}
			} else {
				break;
			}
		}

		if (finforFile == null || !finforFile.exists()) {
			//生成
			String md5 = MD5Util.MD5(CommonUtils.getUniquePsuedoID()
					+ System.currentTimeMillis());
			builder.append(md5);
			// Each directory gets its own copy, so the ID can still be found if only some copies
			// are deleted.
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				writeToData(file, md5, md5);
			}
		} else {
			try {
				FileInputStream fis = new FileInputStream(finforFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String lineData = null;
				while ((lineData = br.readLine()) != null) {
					builder.append(lineData);
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		String string = builder.toString();

		return string;
	}

	/**
	 * 这个本地读取
	 * 
	 * @return
	 */
	public static String readMyOnlyDeviceId(Activity activity) {
		// Stored token with write permission goes through saveFinforFile; a stored token without
		// permission, or below Android 6, is kept as is; no token with permission reads or creates
		// the disk copy; no token otherwise gets a fresh MD5 that is never written to disk.
		String deviceToken = SharedPreferencesUtils.getString(activity, "deviceToken");
		if (deviceToken != null && !TextUtils.isEmpty(deviceToken)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					// If a .finfor file already exists, its content replaces the stored token, so
					// the disk copy wins; null comes back if reading fails.
					deviceToken = saveFinforFile(deviceToken);
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//这里已经授权
					deviceToken = getStringBuilderDevice();
				}else {//没有授权
					String md5 = MD5Util.MD5(CommonUtils.getUniquePsuedoID()
							+ System.currentTimeMillis());
					deviceToken = md5;
				}
			} else {
					String md5 = MD5Util.MD5(CommonUtils.getUniquePsuedoID()
							+ System.currentTimeMillis());
					deviceToken = md5;
			}
		}

		// Saved on every call, so a freshly generated token is reused next time instead of being
		// made again.
		SharedPreferencesUtils.setString(activity, "deviceToken", deviceToken);

		return deviceToken;
	}

	//保存文件
	private static String saveFinforFile(String userId){
		// Same scan as getStringBuilderDevice, but when no file is found it writes the given
		// userId to all five directories instead of a new MD5.
		StringBuilder builder = new StringBuilder();
		File file1 = new File(rootDataPathOne);
		File file2 = new File(rootDataPathtWO);
		File file3 = new File(rootDataPathThree);
		File file4 = new File(rootDataPathFour);
		File file5 = new File(rootDataPathFive);
		File finforFile = null;

		List<File> fileList = new ArrayList<>();
		fileList.add(file1);
		fileList.add(file2);
		fileList.add(file3);
		fileList.add(file4);
		fileList.add(file5);

		for (int i = 0; i < fileList.size(); i++) {
			File file = fileList.get(i);
			if (finforFile == null) {
				if (file.exists()) {
					File[] listFiles = file.listFiles();
					if (listFiles != null && listFiles.length != 0) {
						for (int j = 0; j < listFiles.length; j++) {
							File tempFile = listFiles[j];
							String absolutePath = tempFile.getAbsolutePath();
							if (absolutePath.endsWith(".finfor")) {
								finforFile = tempFile;
								break;
							}
						}
					} else {
						Log.e("FileUtils", "saveFinforFile file1.listFiles 获取为空");
					}
				}
			} else {
				break;
			}
		}

		if (finforFile == null || !finforFile.exists()) {
			//写入已有的id
			builder.append(userId);
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				writeToData(file, userId, userId);
			}
		} else {
			try {
				FileInputStream fis = new FileInputStream(finforFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String lineData = null;
				while ((lineData = br.readLine()) != null) {
					builder.append(lineData);
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		String string = builder.toString();

		return string;
	}

	public static void saveNetFile(InputStream inputStream) throws IOException {

		// Reads the whole stream into memory first, then writes it in one go to updata_new.apk,
		// replacing any earlier download; the input stream is closed here too.
		int len = 0;
		byte[] data = new byte[1024];
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(data)) != -1) {
			outputStream.write(data, 0, len);
		}
		outputStream.close();
		byte[] byteArray = outputStream.toByteArray();

		File filePath = new File(rootDataPathApk);

		if (!filePath.exists()) {
			filePath.mkdir();
		}
		File fileApk = new File(filePath + File.separator + "updata_new.apk");
		FileOutputStream fileOutputStream = new FileOutputStream(fileApk);
		fileOutputStream.write(byteArray);
		if (fileOutputStream != null) {
			fileOutputStream.close();
		}
		if (inputStream != null) {
			inputStream.close();
		}
	}

	/**
	 * fileName becomes the part before .finfor and uuid the content; both callers pass the same ID
	 * for both. Returns false on any IOException, such as a directory that cannot be created or
	 * written.
	 */
	private static boolean writeToData(File filePathTemp, String fileName, String uuid) {
		try {
			File filePath = filePathTemp;
			if (!filePath.exists()) {
				File file1 = new File(filePath.getAbsolutePath());
				file1.mkdirs();
			}
			File fileFinfor = new File(filePath.getAbsolutePath() + "/" + fileName + ".finfor");
			if (!fileFinfor.exists()) {
				fileFinfor.createNewFile();
			}
			// FileOutputStream truncates, so an existing file ends up holding only the new uuid.
			FileOutputStream outputStream = new FileOutputStream(fileFinfor);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					outputStream));
			writer.write(uuid);
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
