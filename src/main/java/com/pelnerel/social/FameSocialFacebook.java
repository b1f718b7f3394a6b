/*
 * Shares the current drawing to Facebook in stages. postImage schedules a dialog that shows a
 * square preview of the drawing and some editable text. The dialog's post button keeps the drawing
 * in the static tempImg, closes the dialog and starts authorization. Authorization either reuses
 * the active session or opens a new one for publishing on a worker thread, and its callback maps
 * Facebook session states onto authState. Once a session is usable, onAuthComplit reads the
 * dialog's text and uploads tempImg with it, setting postState from the response.
 */
package com.pelnerel.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.pelnerel.main.FameActivity;
import com.pelnerel.main.FameSurfaceView;
import com.pelnerel.physics.graphics.FameSpaceVizualization;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Records progress in the authState and postState fields it writes, which come from
 * FameSocialState.
 */
public class FameSocialFacebook extends FameSocialState{

	
	static final String[] FACEBOOK_PERMISSIONS = new String[] {
										"publish_actions",
										"user_photos",
										"publish_stream"};
	
	AlertDialog alertDialog;
	View dialogView;
	TextView textView;
	Facebook facebook = null;

	private SharedPreferences mPrefs;
	Timer socialTimer = null;
	Activity activity;

	public FameSocialFacebook(Activity activity) 
	{
		this.activity = activity;
	}
	
	/**
	 * The session lookup and the open request run on a new thread, so this returns at once.
	 * Results arrive only through authState and onAuthComplit.
	 */
	private void authFacebook() 
	{
		final List<String> permissions = new ArrayList<String>();
		permissions.add("publish_actions");
		permissions.add("user_photos");
		permissions.add("publish_stream");
		
		Thread localThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				Session localSession = Session.getActiveSession();
				// A session that is merely not closed counts as authorized, even if it is not yet
				// opened. In that case onAuthComplit runs on this worker thread rather than from a
				// callback.
				if (localSession != null && !localSession.isClosed()) 
				{
					authState = ProcessState.TASK_DONE;
					onAuthComplit();
				}else
				{
					Session.Builder localBuilder = new Session.Builder(FameActivity.getFameActivity());
					localBuilder.setApplicationId("YOUR_FACEBOOK_APP_ID");
					localSession = localBuilder.build();
					// The session is made active before it is opened because postImageToAppAlbum
					// uploads with Session.getActiveSession().
					Session.setActiveSession(localSession);
					localSession.openForPublish(
							(new Session.OpenRequest(FameActivity.getFameActivity()))
							.setCallback(new Session.StatusCallback() 
							{
								public void call(Session session,SessionState state,Exception exLocal) 
								{
									// Any state not matched below leaves authState as it was.
									if(state == SessionState.OPENING)
									{
										authState = ProcessState.TASK_IN_PROGRESS;
									}
									else if(state == SessionState.CLOSED)
									{
										authState = ProcessState.TASK_FAILED;
									}else if(state == SessionState.CLOSED_LOGIN_FAILED)
									{
										authState = ProcessState.TASK_FAILED;
									}else if(state == SessionState.CREATED)
									{
										authState = ProcessState.TASK_DONE;
									}else if(state == SessionState.CREATED_TOKEN_LOADED)
									{
										authState = ProcessState.TASK_DONE;
									}else if(state == SessionState.OPENED)
									{
										authState = ProcessState.TASK_DONE;
									}else if(state == SessionState.OPENED_TOKEN_UPDATED)
									{
										authState = ProcessState.TASK_DONE;
									}
									// The order matters here: an exception overrides the state set
									// above, and an opened session overrides both. Only the change to
									// OPENED goes on to post, so a later token update posts no copy.
									if(exLocal != null)
									{
										authState = ProcessState.TASK_FAILED;
									}
									if (session != null && session.isOpened() && state == SessionState.OPENED) 
									{
										authState = ProcessState.TASK_DONE;
										onAuthComplit();
									}
								}//** call(Session session,SessionState state,Exception exLocal)
							}// ** StatusCallback()
					
							
							).setPermissions(permissions)
					);//** localSession.openForPublish()
					
				}//** else 
			}//** run()
		}
		);
		localThread.start();
		
	}
	
	final void onAuthComplit()
	{

		postState = ProcessState.TASK_IN_PROGRESS;
		
		final TextView textView = dialogView.findViewById(R.id.post_facebook_text);
		String text = textView.getText().toString();

		if(!text.contains("#drawem"))
		{
			text = text + "\n#drawem";
		}
		
		// Only the bare host is checked, so any text that mentions it, with or without a scheme,
		// gets no extra link.
		if(!text.contains("app.example"))
		{
			text = text + "\nhttp://app.example";
		}

		postImageToAppAlbum(tempImg, text);
		
		
	}


	
	
	
	String getPostText()
	{
		return SocialShare.getPostTextFacebook();
	}
	
	
	void initFacebook()
	{
		authFacebook();
	}

	
@Override
	public void postDialogStart()
	{
	// The dialog is built inside a runnable on the main handler, so it exists only after this
	// method returns. Because postImage already posts to that handler, the build is queued twice.
	FameActivity.mainThreadFameHandler.post(new Runnable() 
	{
		@Override
		public void run() 
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FameActivity.getFameActivity());
		    LayoutInflater inflater = FameActivity.getFameActivity().getLayoutInflater();
		    dialogView = inflater.inflate(R.layout.facebook_post_dialog, null);
		    
		    
		    
		    final Button cancelButton = dialogView.findViewById(R.id.post_facebook_cancel);
		    final ImageView postImage = dialogView.findViewById(R.id.post_facebook_image);
		    Bitmap tmpImg = FameSpaceVizualization.mainBMP;
		    // For example, a 1080 by 1920 surface gives a size of 540, so the preview is 540 by
		    // 540. The preview is square whatever the shape of the source.
		    int size = (int)(0.5*(Math.min(FameSurfaceView.getFameX(), FameSurfaceView.getFameY())));
		    tmpImg = Bitmap.createScaledBitmap(tmpImg, size,size, true);
		    postImage.setImageBitmap(tmpImg);
		    
		    final TextView textView = dialogView.findViewById(R.id.post_facebook_text);
		    textView.setText(getPostText());
		    
		
		    
		    cancelButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{
					FlurryAgent.logEvent("Facebook post dialog cancel");
					
					
	    			FameActivity.mainThreadFameHandler.post(new Runnable() 
	    			{
	    				@Override
	    				public void run() 
	    				{
	    					// Resetting both states lets a later postImage start from scratch.
	    					postState = ProcessState.TASK_NOT_STARTED;
	    					authState = ProcessState.TASK_NOT_STARTED;
	    					alertDialog.dismiss();
	    				}
	    			}
	    			);
					
					
					
				}} 
		    	);
		    
		    final Button postButton = dialogView.findViewById(R.id.post_facebook_post);
		    postButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) 
				{
					FlurryAgent.logEvent("Facebook post dialog post");
					// The previous upload's bitmap is recycled before it is replaced. Because
					// tempImg is static, it is shared by every instance.
					if(tempImg != null)
					{
						tempImg.recycle();
						tempImg = null;
					}
					
					tempImg = Bitmap.createBitmap(FameSpaceVizualization.mainBMP);
					// Authorization is handed to the UI thread, and authFacebook then moves its
					// work onto its own thread.
					FameActivity.getFameActivity().runOnUiThread(new Runnable() {
						public void run() 
						{
							initFacebook();
						}
					});
				
					// dismiss() does not fire the OnCancelListener below, so a post logs no cancel.
					alertDialog.dismiss();
				}} 
		    	);
		    
		    
		    
		    
		    
		    // set dialog message
		    alertDialogBuilder.setView(dialogView);
		       

		    
		    // create alert dialog
		    alertDialog = alertDialogBuilder.create();
		    // Covers back-button cancels; both buttons dismiss instead. The dismiss is posted to the
		    // main handler rather than run inline.
		    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		    {
				@Override
				public void onCancel(DialogInterface arg0) 
				{
					FlurryAgent.logEvent("Facebook post dialog cancel");
					FameActivity.mainThreadFameHandler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							alertDialog.dismiss();
						}
					});

				}
		    }
		    			);


		    alertDialog.show();
			
		}
	}
	);
}//** postDialogStart()
	
	
	@Override
	public void postImage()
	{
		// Authorization is marked in progress before the dialog even exists; the dialog's buttons
		// later reset or advance it.
		authState = ProcessState.TASK_IN_PROGRESS;
		FameActivity.mainThreadFameHandler.post(new Runnable() 
		{
			public void run() 
			{
				postDialogStart();
			}
		});
	}

	static Bitmap tempImg = null;
	//*************************************************************************************************************
	
	
	public void postImageToAppAlbum(Bitmap bitmapImage, String message){

		// Whatever session is active at call time is used, normally the one authFacebook set.
		final Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmapImage, new Request.Callback() 
	    {
	        @Override
	        public void onCompleted(Response response) {
	        	 if(response != null)
	 			{
	 				if(response.getGraphObject() != null)
	 				{
	 					postState = ProcessState.TASK_DONE;
	 				}
	 				// This check comes after the graph object check, so a response carrying both
	 				// ends as TASK_FAILED. A null response leaves postState at TASK_IN_PROGRESS.
	 				if(response.getError() != null)
	         		{
	 					postState = ProcessState.TASK_FAILED;
	            	}
	 			}
	        }
	    });
	    Bundle params = request.getParameters();
	    params.putString("message", message);
	    request.setParameters(params);
	    // Execution is posted to mainThreadFameHandler, so the request starts on that handler's
	    // thread whichever thread called this method.
	    FameActivity.mainThreadFameHandler.post(new Runnable() 
		{
		@Override
		public void run() {
						request.executeAsync();
						}
		});
	}
	
	
	
	
}
