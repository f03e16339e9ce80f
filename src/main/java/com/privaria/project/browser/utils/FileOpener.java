/*
 * Opens a local file in whichever app handles its type, with a fallback for files whose names are
 * all digits, which are offered to the package installer. openFile derives a MIME type from the
 * name's extension. Only on ActivityNotFoundException does it use isNumeric to choose between the
 * installer retry and a failure toast.
 */
package com.privaria.project.browser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Pattern;

public class FileOpener {
	
	/**
	 * @param filepath //本地文件地址
	 * @param context
	 * @param code
	 * @throws Exception
	 */
	public static void openFile(String filepath,Context context,double code) throws Exception{
		System.err.println("jjjjjjjjjjjjjjjjjjjjjjjj");
		File file=new File(filepath);
		// A missing file returns quietly, without a toast.
		if (!file.exists()) return;
		/* 取得扩展名 */
		String end = file.getName().substring(
				file.getName().lastIndexOf(".") + 1,
				file.getName().length()).toLowerCase();


		// With no dot, lastIndexOf gives -1, so the whole name becomes the extension: "10023"
		// yields "10023", and the MIME lookup may then return null.
		MimeTypeMap mtm=MimeTypeMap.getSingleton();
		String type=mtm.getMimeTypeFromExtension(end);//类型
		Intent intent=new Intent(Intent.ACTION_VIEW);
		// Lets startActivity work when the given Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		/* 设置intent的data和Type属性。 */
		intent.setDataAndType( Uri.fromFile(file), type);
		/* 跳转 */
		try{
			context.startActivity(intent);
		}catch(ActivityNotFoundException e){		   
			// Only all-digit names, such as "10023" but not "10023.apk", are retried with the
			// installer type.
			if(isNumeric(file.getName())){
				try{
					if(!file.exists()){
						throw new Exception("Nothing found ...");
					}else{
						Intent i=new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(android.content.Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(file), 
								"application/vnd.android.package-archive");       
						context.startActivity(i);
					}
				}catch(Exception e1){		    	 
					e1.printStackTrace();
					Toast.makeText(context, ApplicationUtils.getResId("string", 
							"browser_file_open_fail" , context.getPackageName()), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(context, ApplicationUtils.getResId("string", 
						"browser_file_open_fail" , context.getPackageName()), Toast.LENGTH_SHORT).show();
				System.err.println("browser_file_open_fail");
			}

		}
	}

	private static String packagePrefix = "package:";

	// 字符串是否只由数字 0123456789 组成
	public static boolean isNumeric(String str) {   
		// The pattern allows zero digits, so an empty string also counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");   
		return pattern.matcher(str).matches();      
	}  
}
