package net.fenletix.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.fenletix.utils.Miscellaneous;
import net.fenletix.utils.MyLog;

/**
 * Few functions to cope with sdcard storage on nowaday Android OS
 *
 */
public final class Sdcard
{
	/**
	 * Used only as the tag for log entries written by this class.
	 */
	private static final String className = Sdcard.class.getName();
	private static String sdcardRoot;
	private static File appSdcardPath;
	private static boolean isInit = false;
	public final static int activityResultForPermission = 100;
	/**
	 * Shared lock for all cached state; each public accessor holds it while it may run the
	 * one-time detection.
	 */
	private final static StringBuilder forSynchronize = new StringBuilder(0);
	
	//Return the app folder on the sdcard, if sdcard
	public static File getAppSdcardDir(Context context)
	{
		synchronized(forSynchronize)
		{
			// Detection runs at most once until reset() clears isInit, so a failed search (null
			// result) is cached and not retried on every call.
			if( (appSdcardPath == null) && !isInit )
				setAppSdcardPath( context );
			return appSdcardPath;
		}
	}
	

	//Return the sdcard, if sdcard
	public static String getSdcardRoot(Context context)
	{
		synchronized(forSynchronize)
		{
			if( (sdcardRoot == null) && !isInit )
				setAppSdcardPath( context );
			return sdcardRoot;
		}
	}

	//true if the sdcard exists
	public static boolean existSdcardStorage(Context context)
	{
		synchronized(forSynchronize)
		{
			if( (sdcardRoot == null) && !isInit )
				setAppSdcardPath( context );
			return sdcardRoot != null;
		}
	}
	
	
	//####################################################################
	//Check if the app can write on the appropriate sdcard folder
	
	
	public static boolean canSaveOnAppSdcardDir( Context context )
	{
		synchronized(forSynchronize)
		{
			// The trigger tests sdcardRoot, not appSdcardPath, so a root that was found while its
			// app folder could not be made leaves this returning false without a new search.
			if( (sdcardRoot == null) && !isInit )
			{
				setAppSdcardPath( context );
			}
			return appSdcardPath != null && appSdcardPath.canWrite();
			
		}
	}

	
	//####################################################################
	//Reset all for retrying again
	public static void reset()
	{
		synchronized(forSynchronize)
		{
			// Clearing isInit lets the next accessor call run the full detection again, for
			// example after a card is inserted.
			isInit = false;
			appSdcardPath = null;
			sdcardRoot = null;
		}
	}
	
	
	//####################################################################
	private static synchronized void setAppSdcardPath(Context context)
	{
		try
		{
			// Set before any work, so an exception part way still counts as done and leaves the
			// fields as far as they got.
			isInit = true;
			//Let's try to dig the sdcard root path
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sdcardRoot == null )
			{
				//SDK >= 19 (KITKAT) may provide one or more storage locations
				//Each location may be internal or external storage of the device.
				//Get everything and pick an external one, ignoring any emulated memory card
				File[] extStorageDirs =
					context.getExternalFilesDirs( null );
				if ( extStorageDirs != null )
				{
					for ( File sdcardAux : extStorageDirs )
					{
						if( sdcardAux != null )
						{
							String sdcardRootAux = sdcardAux.getAbsolutePath();
							// Any path containing "emul" is skipped, which drops the emulated
							// primary storage and keeps only removable volumes.
							if( !Miscellaneous.isEmpty(sdcardRootAux) && !sdcardRootAux.contains( "emul" ) )
							{
								//strip something like "/Android/data/<package_name>/files"
								sdcardRootAux = removeAppPath( sdcardRootAux );
								// Two tests are needed: the path may differ from the internal path
								// while pointing at the same content, so the directory listings
								// are compared as well.
								if( ( !equalsInternalPath( sdcardRootAux ) ) && !equalsSignatureInternalPath(new File(sdcardRootAux)) )
								{
									//No emulated sdcard & folder != memory
									sdcardRoot = sdcardRootAux;
									break;
								}
							}						
						}
					}
				}
			}

			
			//Most prevalent & correct way (before kitkat)
			if( sdcardRoot == null )
			{
				//The EXTERNAL_STORAGE system environment variable stores a path to the primary
				//external storage (such as a microSD card). This is not guaranteed to reveal the
				//actual path where files are stored.
				String sdcardRootAux = System.getenv( "EXTERNAL_STORAGE" );
	
				//The SECONDARY_STORAGE system environment variable stores a path to the additional
				//external storage devices, when several are available. It is separated by ':'
				String sdcardAdditionalAux = System.getenv( "SECONDARY_STORAGE" );				
				
				//strip something like "/Android/data/<package_name>/files"
				sdcardRootAux = removeAppPath(sdcardRootAux);
				
				//We don't want to touch internal storage as root sdcard!
				//Also a folder signature check - i.e. we don't want /sdcard path
				if( !Miscellaneous.isEmpty(sdcardRootAux) && !sdcardRootAux.contains( "emul" ) &&
					(!equalsInternalPath(sdcardRootAux)) &&
					(!equalsSignatureInternalPath( new File(sdcardRootAux) )) )
					sdcardRoot = sdcardRootAux;
				else
					if( !Miscellaneous.isEmpty( sdcardAdditionalAux ) )
					{
						//There may be multiple aux additional sdcard - split aux to folders
						//which are separated by ":"
						
						String [] additionalSdcards = sdcardAdditionalAux.split( ":" );
						// The first entry that exists as a directory and passes both
						// internal-storage checks wins; the order of SECONDARY_STORAGE decides
						// ties.
						for( String sdcardRootAuxEach : additionalSdcards )
						{
							//let's try to find if valid
							if( !Miscellaneous.isEmpty( sdcardRootAuxEach ) &&
								!sdcardRootAuxEach.contains( "emul" ) )
							{
								File file = new File(sdcardRootAuxEach);
								if(file.isDirectory())
								{
									sdcardRootAuxEach = removeAppPath(sdcardRootAuxEach);
									//We don't want to touch internal storage as root sdcard!
									//Also a folder signature check - i.e. we don't want /sdcard path
									if( (!equalsInternalPath( sdcardRootAuxEach )) &&
										(!equalsSignatureInternalPath(new File(sdcardRootAuxEach))) )
									{
										sdcardRoot = sdcardRootAuxEach;
										break;
									}
								}
							}
						}
					}
			}

			//Try the default external storage directory
			if( sdcardRoot == null )
			{
				File sdcardAux = Environment.getExternalStorageDirectory();
				if( sdcardAux != null )
				{
					String sdcardRootAux = sdcardAux.getAbsolutePath();
					if( !Miscellaneous.isEmpty(sdcardRootAux) && !sdcardRootAux.contains( "emul" ) )
					{
						//strip something like "/Android/data/<package_name>/files"
						sdcardRootAux = removeAppPath( sdcardRootAux );
						if( ( !equalsInternalPath( sdcardRootAux ) ) && !equalsSignatureInternalPath(new File(sdcardRootAux)) )
						{
							//No emulated sdcard & folder != memory
							sdcardRoot = sdcardRootAux;
						}
					}
				}
			}

			//Try the app's default external files directory
			if( sdcardRoot == null )
			{
				File sdcardAux = context.getExternalFilesDir( null );
				if( sdcardAux != null )
				{
					String sdcardRootAux = sdcardAux.getAbsolutePath();
					if( !Miscellaneous.isEmpty(sdcardRootAux) && !sdcardRootAux.contains( "emul" ) )
					{
						//strip something like "/Android/data/<package_name>/files"
						sdcardRootAux = removeAppPath( sdcardRootAux );
						if( ( !equalsInternalPath( sdcardRootAux ) ) && !equalsSignatureInternalPath(new File(sdcardRootAux)) )
						{
							//No emulated sdcard & folder != memory
							sdcardRoot = sdcardRootAux;
						}
					}
				}
			}
			
			//Let's go digging in /storage
			
			if( sdcardRoot == null )
			{
				// Last resort, reached only when every earlier source gave no usable root.
				sdcardRoot = getSdcardRootHack();
			}

			
			if( sdcardRoot != null )
			{
				//Ok found the sdcard root, let's continue
				String packageName = context.getPackageName();
				String appPath = "/Android/data/" + packageName + "/files";
				// For root "/storage/1A2B-3C4D" and package "a.b" this gives
				// "/storage/1A2B-3C4D/Android/data/a.b/files".
				appSdcardPath = new File(sdcardRoot + appPath);
				
				if(appSdcardPath != null)
				{
					// The mkdirs result is ignored; exists() afterwards decides, so a folder that
					// was already there is still accepted.
					appSdcardPath.mkdirs();
					appSdcardPath = new File(sdcardRoot + appPath);
					if(appSdcardPath == null || !appSdcardPath.exists())
						appSdcardPath = null;
				}
			}

		}
		
		catch(Throwable t)
		{
			// Any failure leaves detection marked done with whatever was found, and callers just
			// see null.
			MyLog.e( className, "setAppSdcardPath", t );
		}
	}
	


	/**
	 * Looks for a readable, non emulated folder under /storage that is not the internal storage
	 * @return the sdcard root path, or null
	 */
	private static String getSdcardRootHack()
	{
		String result = null;
		File candidateFile = new File( "/storage" );
		if( candidateFile != null && candidateFile.isDirectory() && candidateFile.canRead() )
		{
			// listFiles() can return null on an I/O error, and the loop below would then throw.
			File [] list = candidateFile.listFiles();
			List<File> candidatesList = new ArrayList<File>();
			for( int i = 0; i < list.length; i++ )
			{
				File fileThis = list[i];
				// Entries are taken in listFiles() order, which is not sorted, so with several
				// cards the chosen one may vary.
				if( fileThis != null && fileThis.isDirectory() && fileThis.canRead() &&
					!fileThis.getName().contains( "emul" ) )
				{
					candidatesList.add( fileThis );
				}
			}			
			
			if( candidatesList.size() > 0 )
			{
				for( int i = 0; i < candidatesList.size(); i++ )
				{
					File candPath = candidatesList.get(i);
					String candPathAbs = null;
					if(candPath != null)
					{
						candPathAbs = candPath.getAbsolutePath();
						//We don't want to touch internal storage as root sdcard!
						//Also a folder signature check - i.e. we don't want /sdcard path
						if( (!equalsInternalPath( candPathAbs )) && (!equalsSignatureInternalPath(candPath)) )
						{
							result = candidatesList.get(i).getAbsolutePath();
							break;
						}
					}
				} 
			} 
		} 
		return result;
	}
    
	private static boolean equalsInternalPath( String path )
	{
		// Exact string match only; a trailing slash or a symlinked path will not count as equal.
		return ( path.equals( FileUtils.getInternalPath().getAbsolutePath() ) );
	}
	
	/**
	 * Cuts at the first "/Android/data/", so "/storage/X/Android/data/p/files" becomes
	 * "/storage/X"; paths without it come back unchanged.
	 */
	private static String removeAppPath( String path )
	{
		// a null path (an unset environment variable) is given back as it is
		int indexOfRelativeAppFolder =
			path == null ? -1 : path.indexOf( "/Android/data/" );
		if( indexOfRelativeAppFolder != -1 )
		{
			//strip something like "/Android/data/<package_name>/files"
			path =
				path.substring( 0, indexOfRelativeAppFolder );
		}
		return path;
	}
    
	/**
	 * Two folders count as the same storage when their listings turn into the same string; two
	 * empty folders also match.
	 */
	private static boolean equalsSignatureInternalPath( File dir )
	{
		File internalPathFile = FileUtils.getInternalPath();
		String internalPathSign =
			Miscellaneous.arrayString2String( internalPathFile.list() );
		String dirSign =
			Miscellaneous.arrayString2String( dir.list() );
		return internalPathSign.equals( dirSign );
	}


//############################################################################
// Sdcard access for lollipop and later
//############################################################################
	/**
	 * Returns the Uri for the permanent permission where the folder given to us by the user
	 * has been saved.
	 * 
	 * @param context
	 * @return the uri permanent permission
	 */
	public static Uri getUriFromPermission( Context context )
	{
		Uri result = null;
		try
		{

			// Persisted tree permissions exist only from Lollipop; older versions always get null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				//Get list of uri permissions we have been granted
				List <UriPermission> persistedUris =
					context.getContentResolver().getPersistedUriPermissions();

				//Get the root of this app's sdcard folder
				String sdcardRoot2Use = getSdcardRoot( context );

				if( persistedUris != null )
				{
					for( int i = 0; i < persistedUris.size(); i++ )
					{
						UriPermission uriPermission = persistedUris.get(i);
						Uri uri = uriPermission.getUri();
						DocumentFile documentFile =
							DocumentFile.fromTreeUri( context, uri );
						String documentName = documentFile.getName();
						

						//If the sdcard containing the folder which we have the previous permission equals
						//with the current sdcard we have now, then we have the correct uri (folder) persisted,
						if(sdcardRoot2Use.endsWith(documentName))
						{
							result = uri;
							break;
						}
					}
				}
			}
		}

		catch(Throwable t)
		{
			MyLog.e( className, "getUriFromPermission", t );
		}
		return result;
	}

	/**
	 * Return if this path is external
	 * @param path
	 */
	public static boolean isSdcardPath(String path, Context context)
	{
		boolean result = false;
		try
		{
			// When no sdcard root is known, the exception from startsWith is caught and false is
			// returned.
			result = path.startsWith(getSdcardRoot( context ));
		}
		
		catch(Throwable t)
		{
			MyLog.e( className, "isSdcardPath", t );
		}
		return result;
	}


	/**
	 * This method prompt the user to select a folder in the sdcard,
	 * in order to be given permanent access permission for the folder.
	 * 
	 * The onActivityResult result of the parent activity should return,
	 * "int requestCode" with the result of the activityResultForPermission
	 * of this class, returns and if data has returnCode ==
	 * activityResultForPermission.
	 * 
	 * Typical usage:
	 * 
	 * Sdcard.askPermission( this );
	 * 
	 * And upon return from result:
	 * 
				if(requestCode == Sdcard.activityResultForPermission)
				{
					Sdcard.savePermission( data, this );
				}
	*/
	
	public static void askPermission( Activity context )
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			// The chosen tree comes back in the caller's onActivityResult under
			// activityResultForPermission, and must go through savePermission to last across
			// restarts.
			context.startActivityForResult(i, activityResultForPermission);
		}

		catch(Throwable t)
		{
			MyLog.e( className, "askPermission", t );
		}
	}

	/**
	 * Use this method to save the permission after resultReturn
	 * @param resultReturn
	 * @param context
	 */
	public static void savePermission( Intent resultReturn, Activity context )
	{
		try
		{
			// Sdcard permission in Android version lollipop or later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				Uri uri = resultReturn.getData();
				// Without taking the persistable grant, access to the tree ends when the app
				// process ends, and getUriFromPermission would not find it.
				context.getContentResolver().takePersistableUriPermission( uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
			}
		}

		catch(Throwable t)
		{
			MyLog.e( className, "askPermission", t );
		}
	}

	/**
	 * Returns the DocumentFile for the specified file
	 * @param path
	 * @param newFilename
	 * @param context
	 */
	public static DocumentFile getDocumentFile( String path, String newFilename, Context context )
	{
		DocumentFile result = null;
		try
		{
			// Find the parent DocumentFile (directory)
			DocumentFile parent = createDirs( path, context );

			if( parent != null )
			{
				// createFile returns null if the provider refuses, and then getFileOutputStream
				// fails while reading the Uri.
				result = parent.createFile("application/octet-stream", newFilename);
			}
		}

		catch(Throwable t)
		{
			MyLog.e( className, "getDocumentFile", t );
		}
		return result;
	}


	/**
	 * Create all dirs in this path, according the granted permission
	 * @param path
	 * @param context
	 */
	public static DocumentFile createDirs( String path, Context context )
	{
		DocumentFile result = null;
		try
		{
			Uri uri = getUriFromPermission( context );
			if( uri != null )
			{
				DocumentFile documentFile = DocumentFile.fromTreeUri( context, uri );
				// Path is relative to the granted tree; empty segments (a leading or doubled "/")
				// are skipped, each segment that is not there yet gets createDirectory, and a null
				// from any step ends in the logged exception and null.
				String [] dirs = path.split( "/" );
				result = documentFile;
				for( int i = 0; i < dirs.length; i++ )
				{
					if( dirs[i].isEmpty() ) continue;
					DocumentFile found = result.findFile(dirs[i]);
					result = found != null ? found : result.createDirectory(dirs[i]);
				}
			}
		}
		catch( Throwable t )
		{
			MyLog.e( className, "createDirs", t );
		}
		return result;
	}

	/**
	 * Given a path, create all dirs required, and provides an OutputStream for writing to the
	 * file
	 * @param path
	 * @param newFilename
	 * @param context
	 */
	public static OutputStream getFileOutputStream( String path, String newFilename, Context context )
	{
		OutputStream result = null;
		try
		{
			ContentResolver resolver = context.getContentResolver();
			DocumentFile documentFile =
				getDocumentFile( path, newFilename, context );
			Uri uri = documentFile.getUri();
			// The caller owns the returned stream and must close it; null means any step failed.
			result = resolver.openOutputStream(uri);
		}
		catch( Throwable t )
		{
			MyLog.e( className, "getOutputStream", t );
		}
		return result;
	}
}
