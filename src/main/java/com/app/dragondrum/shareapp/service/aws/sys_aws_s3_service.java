/*
 * Runs one S3 job per Intent, chosen by api_type in the "data" bundle: a profile photo, pending
 * photo slots, photos plus a thumbnail, deletions, a chat image, named files, or shipping and
 * return images. It sets the shared flagN in application_variable on entry, and its reporting
 * paths clear it. Multi-file jobs upload one file at a time: each upload runs in the background,
 * and TransferProgressListener starts the next file on each COMPLETED state until the queue is
 * empty. The outcome goes to the sender as a broadcast with resultCode 11 and the job bundle
 * holding the uploaded URLs, or 12 on failure.
 */
package com.app.dragondrum.shareapp.service.aws;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import java.io.File;
import java.util.ArrayList;

public class sys_aws_s3_service extends IntentService {

	public sys_aws_s3_service() {
		super(sys_aws_s3_service.class.getName());
	}

	private application_variable app;
	private Bundle extras;
	private String sender;
	/**
	 * Local paths still to upload for api_types 2, 6 and 7. The head is the file being uploaded
	 * and is removed once its upload has started.
	 */
	private ArrayList<String> pendingPaths;
	private ArrayList<String> uploadedKeys;
	private ArrayList<String> fileNames;
	private TransferUtility transferUtility;
	/**
	 * Slots for api_type 1. An entry is set to "D" once it is handled, either by being uploaded or
	 * by being passed through as an existing URL.
	 */
	private String[] imagePaths;
	private String[] imageKeys;
	/**
	 * True while the current upload is not the last one, so the listener calls the step again
	 * instead of reporting.
	 */
	private boolean uploading;
	private Integer apiNumber;
	private String bucket;
	private ArrayList<String> filePaths;

	/**
	 * Deletes each path's last segment from the shareapisp bucket; for example, ".../42_1000.jpg"
	 * deletes key "42_1000.jpg". An AWS error ends the loop at that entry, yet result 11 with the
	 * job bundle is still broadcast and true is returned.
	 */
	private boolean deleteObjects(ArrayList<String> pendingPaths) {
		try {
			AmazonS3Client s3Client = S3ClientProvider.getClient(this);
			for (int i = 0; i < pendingPaths.size(); i++) {
				String[] l = pendingPaths.get(i).split("/");
				s3Client.deleteObject("shareapisp", l[l.length - 1]);
			}
		} catch (AmazonServiceException es) {
			new StringBuilder("Error Message:    ").append(es.getMessage());
			new StringBuilder("HTTP Status Code: ").append(es.getStatusCode());
			new StringBuilder("AWS Error Code:   ").append(es.getErrorCode());
			new StringBuilder("Error Type:       ")
					.append(es.getErrorType());
			new StringBuilder("Request ID:       ").append(es.getRequestId());

		} catch (AmazonClientException ec) {
			new StringBuilder("Error Message: ").append(ec.getMessage());
		}
		application_variable.setFlagN(Boolean.valueOf(false));
		Intent intent = new Intent();
		intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		intent.addFlags(32);
		intent.putExtra("resultCode", 11);
		intent.putExtra("receiver", sender);
		intent.putExtra("resultData", extras);
		sendBroadcast(intent);

		return true;
	}

	/**
	 * Uploads the head of pendingPaths to shareapisp. With paths a, b and c, a is uploaded under a
	 * new key stored as img2 and b as img1. With one path left, the listener passes thumbnail
	 * true, and c is uploaded under b's key with "s.jpg", so "42_1000.jpg" becomes "42_1000s.jpg",
	 * and no img entry is written. A single path gets no thumbnail.
	 */
	public final void uploadImage(Boolean thumbnail) {
		String thumbNailKey, imageKey;

		if (pendingPaths.size() > 0) {
			File imageFile = new File(this.pendingPaths.get(0).toString());

			if (imageFile.exists()) {
				long timestamp = System.currentTimeMillis();

				if (thumbnail) {
					thumbNailKey = uploadedKeys.get(0).toString().replace(".jpg", "s.jpg");
					imageKey = thumbNailKey;
				} else {
					imageKey = UserProfileStore.loadUserProfile(app).uid + "_" + timestamp + ".jpg";
				}

				uploadedKeys.add(0, imageKey);

				try {
					TransferObserver uploadObserver = transferUtility.upload("shareapisp", imageKey, imageFile);
					// Attach a listener to the observer to get state update and
					// progress notifications
					uploadObserver
							.setTransferListener(new TransferProgressListener());

					String url_im = S3ClientProvider.getClient(this)
							.getResourceUrl("shareapisp", imageKey);
					
					if (!thumbnail) {
						extras.putString("img" + (pendingPaths.size() - 1), url_im);
						new StringBuilder("img").append(pendingPaths.size()).append(" ").append(url_im);
					}
				} catch (Exception e) {
					new StringBuilder("error : ").append(e.toString());
					e.printStackTrace();
				}

			} else {
				// A missing file reports failure and starts no upload, so no listener fires and
				// the remaining paths are not processed.
				sendFailure();
			}
			pendingPaths.remove(0);
		}
	}

	// for shipping and return images
	public final void uploadToFolder(String bucket_name, String root_sub) {
		// The same head-of-queue step as uploadImage, but into the given bucket under a folder
		// prefix: root_sub "shipping/" gives a key like "shipping/42_1000.jpg". The URL goes to
		// "img" plus the remaining count minus one, so the first of two paths is img1.
		if (pendingPaths.size() > 0) {
			File imageFile = new File(this.pendingPaths.get(0).toString());

			if (imageFile.exists()) {
				long timestamp = System.currentTimeMillis();
				String imageKey = root_sub + UserProfileStore.loadUserProfile(app).uid + "_" + timestamp + ".jpg";

				uploadedKeys.add(0, imageKey);

				try {
					TransferObserver uploadObserver = transferUtility.upload(bucket_name, imageKey, imageFile);
					// Attach a listener to the observer to get state update and
					// progress notifications
					uploadObserver
							.setTransferListener(new TransferProgressListener());

					String url_im = S3ClientProvider.getClient(this)
							.getResourceUrl(bucket_name, imageKey);

					extras.putString("img" + (pendingPaths.size() - 1), url_im);
				} catch (Exception e) {
					new StringBuilder("error : ").append(e.toString());
					e.printStackTrace();
				}

			} else {
				sendFailure();
			}
			pendingPaths.remove(0);
		}
	}

	/**
	 * Scans imagePaths in order: "NA" and existing S3 URLs are copied to extras unchanged, and the
	 * first local path is taken for upload. Returns true when a local path was found, even if its
	 * file is missing; with none left, it broadcasts the final result. The listener calls it again
	 * after each completed upload, and the "D" marks make each scan skip handled slots.
	 */
	public final boolean uploadPendingImages() {

		String key, localPath = "";
		int index = 0;

		uploading = false;

		for (int i = 0; i < imagePaths.length; i++) {
			if (imagePaths[i].equals("NA") || imagePaths[i].contains("amazonaws")
					|| imagePaths[i].startsWith(S3ClientProvider.getClient(this).getResourceUrl("shareapisp", ""))) {
				extras.putString("img" + i, imagePaths[i]);
				imagePaths[i] = "D";
				imageKeys[i] = "null";

			} else if (!imagePaths[i].equals("D")) {
				index = i;
				localPath = imagePaths[i];
				imagePaths[i] = "D";
				uploading = true;
				break;
			}
		}

		if (uploading) {
			File imageFile = new File(localPath);

			if (imageFile.exists()) {
				long timestamp = System.currentTimeMillis();

				// Keys depend on the slot. Slot 0 gets a new "s.jpg" thumbnail name, and slot 1
				// reuses slot 0's key as the full-size name, so "42_1000s.jpg" yields
				// "42_1000.jpg". Slots 2 and 3 get new names. If slot 0 was passed through, its
				// key is "null", and slot 1 is uploaded under "null".
				switch (index) {
				case 0:
					key = UserProfileStore.loadUserProfile(app).uid + "_" + timestamp + "s.jpg";
					break;
				case 1:
					key = imageKeys[0].replace("s.jpg", ".jpg");
					break;
				case 3:
				case 2:
					key = UserProfileStore.loadUserProfile(app).uid + "_" + timestamp + ".jpg";
					break;
				default:
					key = "null";
				}

				imageKeys[index] = key;

				try {
					TransferObserver uploadObserver = transferUtility.upload(
							"shareapisp", key, imageFile);
					// Attach a listener to the observer to get state update and
					// progress notifications
					uploadObserver
							.setTransferListener(new TransferProgressListener());

					String url_im = S3ClientProvider.getClient(this)
							.getResourceUrl("shareapisp", key);
					extras.putString("img" + index, url_im);
				} catch (Exception e) {
					e.printStackTrace();
					extras.putString("img" + index,
							"null");
				}

			} else {
				// A missing file reports 12 with the bundle built so far and clears flagN; no
				// upload starts, so the scan does not continue.
				Intent intent = new Intent();
				intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
				intent.addFlags(32);
				intent.putExtra("resultCode", 12);
				intent.putExtra("receiver", sender);
				intent.putExtra("resultData", extras);
				sendBroadcast(intent);
				application_variable.setFlagN(Boolean.valueOf(false));
			}
		} else {
			sendResult();
		}

		return uploading;
	}

	/**
	 * Uploads the head of filePaths under the name at the same index of fileNames in the job's
	 * bucket, then drops both heads, so the two lists must stay paired. The uploading field tells
	 * the listener whether another file follows.
	 */
	public final void uploadNextFile() {

		if (filePaths.size() > 0) {
			File imageFile = new File(filePaths.get(0).toString());

			if (imageFile.exists()) {
				String key = fileNames.get(0);

				try {
					TransferObserver uploadObserver = transferUtility.upload(bucket, key, imageFile);
					// Attach a listener to the observer to get state update and
					// progress notifications
					uploadObserver
							.setTransferListener(new TransferProgressListener());

				} catch (Exception e) {
					new StringBuilder("error : ").append(e.toString());
					e.printStackTrace();
				}

				filePaths.remove(0);
				fileNames.remove(0);
				if (filePaths.size() > 0) {
					uploading = true;
				} else {
					uploading = false;
				}

			} else {
				sendFailure();
				uploading = false;
			}
		}
	}

	/**
	 * Reports a failed upload to the sender as result 12, with no data, and clears flagN.
	 */
	private void sendFailure() {
		Intent intent = new Intent();
		intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		intent.addFlags(32);
		intent.putExtra("resultCode", 12);
		intent.putExtra("receiver", sender);
		intent.putExtra("resultData", Bundle.EMPTY);
		sendBroadcast(intent);
		application_variable.setFlagN(Boolean.valueOf(false));
	}

	/**
	 * Broadcasts success with the job bundle; route carries apiNumber, which only api_type 5 sets.
	 */
	public final void sendResult() {
		Intent intent = new Intent();
		intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
		intent.addFlags(32);
		intent.putExtra("resultCode", 11);
		intent.putExtra("receiver", sender);
		intent.putExtra("resultData", extras);
		intent.putExtra("route", apiNumber);
		sendBroadcast(intent);
		application_variable.setFlagN(Boolean.valueOf(false));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		app = (application_variable) getApplication();
		// Set before any work, so AwsCallDispatcher answers new requests with a retry code until
		// this job reports.
		application_variable.setFlagN(Boolean.valueOf(true));
		extras = intent.getBundleExtra("data");
		int api_type = this.extras.getInt("api_type", 0);
		this.sender = this.extras.getString("sender");

		new StringBuilder("aws get sender = ").append(this.sender);

		// One TransferUtility is created on first use and kept in S3ClientProvider for later jobs.
		if (S3ClientProvider.transferUtility == null) {
			S3ClientProvider.transferUtility = new TransferUtility(S3ClientProvider.getClient(this.getApplicationContext()), this.getApplicationContext());
		}

		transferUtility = S3ClientProvider.transferUtility;
		uploadedKeys = new ArrayList<String>();

		switch (api_type) { // api_type
		case 0: // upload profile photo

			String path = extras.getStringArrayList("path").get(0);
			File profileImage = new File(path);
			if (profileImage.exists()) {
				// The profile key is fixed per user, uid plus "_profile.jpg", so each upload
				// replaces the previous picture; its URL goes to "picture".
				uploadedKeys.add(UserProfileStore.loadUserProfile(app).uid + "_" + "profile.jpg");
				try {
					TransferObserver uploadObserver = transferUtility.upload(
							"shareapisp", this.uploadedKeys.get(0), profileImage);
					// Attach a listener to the observer to get state update and
					// progress notifications
					uploadObserver
							.setTransferListener(new TransferProgressListener());

					String url_im = S3ClientProvider.getClient(this)
							.getResourceUrl("shareapisp",
									this.uploadedKeys.get(0).toString());
					this.extras.putString("picture", url_im);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Intent intents = new Intent();
				intents.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
				intents.addFlags(32);
				intents.putExtra("resultCode", 12);
				intents.putExtra("receiver", this.sender);
				sendBroadcast(intents);
				application_variable.setFlagN(Boolean.valueOf(false));
			}
			break;

		case 1: // upload pending photos

			// imageKeys has four slots, matching the slots 0 to 3 that uploadPendingImages names.
			this.imagePaths = extras.getStringArray("path");
			imageKeys = new String[4];
			uploading = false;
			uploadPendingImages();
			break;

		case 2: // upload photos, the last one also as thumbnail

			this.pendingPaths = extras.getStringArrayList("path");
			// Starts with a full-size upload; the listener switches to thumbnail mode when one
			// path is left.
			uploadImage(false);
			break;

		case 3: // delete objects
			deleteObjects(extras.getStringArrayList("path"));
			break;

		case 4: // upload chat image
			String localPath = extras.getString("path");
			String key = null;

			if (localPath != null) {
				File imageFile = new File(localPath);

				if (imageFile.exists()) {
					String stanzaid = extras.getString("stanzaid");
					key = stanzaid + ".jpg";

					uploadedKeys.add(0, key);
					new StringBuilder().append(key).append(" is uploading");
					try {
						AmazonS3Client s3Client = S3ClientProvider
								.getClient(this);
						// If the chat image key already exists, the upload is skipped and success
						// is reported at once; otherwise the listener reports on completion.
						// Either way "url" is set below.
						if (!s3Client
								.doesObjectExist("xmppbucketsp", key)) {
							TransferObserver uploadObserver = transferUtility
									.upload("xmppbucketsp", key, imageFile);
							// Attach a listener to the observer to get state
							// update and progress notifications
							uploadObserver
									.setTransferListener(new TransferProgressListener());
						} else {
							extras.putString("url", s3Client.getResourceUrl("xmppbucketsp", key));
							sendResult();
						}

						String url_im = s3Client.getResourceUrl("xmppbucketsp",
								key);
						extras.putString("url", url_im);
					} catch (Exception e) {
						e.printStackTrace();
						sendFailure();
					}
				} else {
					sendFailure();
				}
				break;
			} else {
				// A null path reports 12 and, with no break, falls through to default, which
				// clears flagN.
				Intent intents = new Intent();
				intents.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
				intents.addFlags(32);
				intents.putExtra("resultCode", 12);
				intents.putExtra("receiver", this.sender);
				intents.putExtra("resultData", Bundle.EMPTY);
				sendBroadcast(intents);
			}

		default:
			application_variable.setFlagN(Boolean.valueOf(false));
			break;

		case 5: // upload files to the given bucket

			apiNumber = extras.getInt("api_number");
			bucket = extras.getString("bucket");

			filePaths = extras.getStringArrayList("file_paths");
			fileNames = extras.getStringArrayList("file_names");

			uploadNextFile();
			break;

		case 6: // upload shipping item image

			this.pendingPaths = extras.getStringArrayList("path");
			uploadToFolder("shareappimg", "shipping/");
			break;

		case 7: // upload return item image

			this.pendingPaths = extras.getStringArrayList("path");
			uploadToFolder("shareappimg", "return/");
			break;
		}

		// Uploads started above keep running after this returns; their follow-up steps and reports
		// come from TransferProgressListener.
		stopSelf();
	}

	/**
	 * Drives multi-file jobs: each COMPLETED state either starts the next step for the job's
	 * api_type or broadcasts the final result, then deletes that transfer's record. FAILED
	 * broadcasts 12 with no data, and onError uses sendFailure.
	 */
	private final class TransferProgressListener implements TransferListener {

		private TransferProgressListener() {
		}

		@Override
		public void onError(int observerId, Exception e) {
			sendFailure();
		}

		@Override
		public final void onProgressChanged(int observer, long total, long part) {
		}

		@Override
		public final void onStateChanged(int observerId, TransferState state) {
			new StringBuilder("onStateChanged: ").append(observerId)
					.append(", ").append(state);

			if (state == TransferState.COMPLETED) {
				switch (extras.getInt("api_type")) {
				case 0:
					sendResult();
					new StringBuilder("picture = ").append(extras.getString("picture"));
					break;
				case 1:
					if (uploading) {
						uploadPendingImages();
					} else {
						sendResult();
					}
					break;
				case 2:

					// One path left means it becomes the thumbnail of the last full-size key, as
					// described for uploadImage.
					if (pendingPaths.size() > 0) {
						Boolean thumbnail = false;
						if (pendingPaths.size() == 1) {
							thumbnail = true;
						}
						uploadImage(thumbnail);
					} else {
						sendResult();
					}
					break;
				case 3:
				case 4:
					sendResult();
					break;

				case 5: // upload files to the given bucket

					if (uploading) {
						uploadNextFile();
					} else {
						sendResult();
					}

					break;
				case 6: // upload shipping item image

					if (pendingPaths.size() > 0) {
						uploadToFolder("shareappimg", "shipping/");
					} else {
						sendResult();
					}

					break;

				case 7: // upload return item image

					if (pendingPaths.size() > 0) {
						uploadToFolder("shareappimg", "return/");
					} else {
						sendResult();
					}
					
					break;
				}
				transferUtility.deleteTransferRecord(observerId);

			} else if (state == TransferState.FAILED) {
				Intent intents = new Intent();
				intents.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
				intents.addFlags(32);
				intents.putExtra("resultCode", 12);
				intents.putExtra("receiver", sender);
				intents.putExtra("resultData", Bundle.EMPTY);
				sendBroadcast(intents);
			}
		}
	}
}
