/*
 * Builds two AlertDialogs for callers to show: a notice with one button, and an exit confirmation.
 * Each button toasts its own label. The exit button also tries to restart the app's package and
 * then opens the home screen.
 */
package com.gartanor.girl.handler;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public class DialogHandler {
	public static AlertDialog getAlertDialog(Context context, String title,String message,String button)
	{
		final String final_button=button;
		final Context final_context=context;
		AlertDialog.Builder dialog_builder=new AlertDialog.Builder(final_context);
		dialog_builder.setTitle(title);
		dialog_builder.setMessage(message);
		dialog_builder.setPositiveButton(final_button, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialoginterface, int i) {
				Toast.makeText(final_context, final_button, Toast.LENGTH_LONG).show();
			}
			
		});
		// create() returns the dialog without showing it, so the caller must call show().
		return dialog_builder.create();
	}
	public static AlertDialog getExitConfirmDialog(Context context, String title,String message,String ok_button,String cancel_button)
	{
		final Context final_context=context;
		final String final_ok_button=ok_button;
		final String final_cancel_button=cancel_button;
		AlertDialog.Builder dialog_builder=new AlertDialog.Builder(final_context);
		dialog_builder.setTitle(title);
		dialog_builder.setMessage(message);
		// A click on either button also dismisses the dialog, which is AlertDialog's default
		// behavior.
		dialog_builder.setPositiveButton(final_ok_button,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				Toast.makeText(final_context,final_ok_button,Toast.LENGTH_LONG).show();
				// Each step sits in its own try block, so an exception from the package restart
				// still lets the home screen open.
				try {
					ActivityManager activityMgr = (ActivityManager) final_context.getSystemService(Context.ACTIVITY_SERVICE);
					activityMgr.restartPackage(final_context.getPackageName());
				} catch (Exception e) {
				}
				try{
					Intent startMain=new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					// FLAG_ACTIVITY_NEW_TASK lets the home intent start from a context that is not
					// an activity, where startActivity would otherwise throw.
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					final_context.startActivity(startMain);
				}catch(Exception e){}
			}
		});
		dialog_builder.setNegativeButton(final_cancel_button,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				Toast.makeText(final_context, final_cancel_button,Toast.LENGTH_LONG).show();
			}
		});
		return dialog_builder.create();
	}
}
