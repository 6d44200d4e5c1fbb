/*
 * Browses and edits the device file system through the FileConnection API, showing either the
 * storage roots or the current folder's contents as an LCDUI List. Every menu action arrives in
 * commandAction, which mostly starts a new thread so file work runs off the event thread, and most
 * operations end by calling OpenDir to rebuild and show the list. The methods share fields: the
 * current folder path, the selected entry names, the copy/cut source and mode, one reused TextBox,
 * and the pages of the last text file read. Copy or Cut first records the source folder and mode;
 * the user then moves to another folder and chooses Paste, which copies into the current folder
 * and, for a cut, deletes the originals from the recorded source folder.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class MiniXplorer extends MIDlet  implements CommandListener  {
	
	/**
	 * Shown only in the About form.
	 */
	private String version = "1.0.2";
	/**
	 * The third argument of each Command is its priority, which the device uses to order the menu
	 * entries; lower numbers tend to appear first.
	 */
	private Command exit = new Command("Выход", Command.EXIT , 13);
	private Command cmdBack = new Command("Назад", Command.BACK , 12);
	private Command cmdAbout = new Command("О проге", Command.ITEM , 11);
	private Command cmdDetail = new Command("Свойства", Command.ITEM , 10);
	private Command cmdRF = new Command("Переименовать ", Command.ITEM , 9);
	private Command cmdAddMark = new Command("Выделить", Command.ITEM , 8);
	private Command cmdRemMark = new Command("Снять выделение", Command.ITEM , 8);
	private Command cmdMark = new Command("Отметить несколько", Command.ITEM , 8);
	private Command cmdPaste = new Command("Вставить", Command.ITEM , 7);
	private Command cmdCut = new Command("Вырезать", Command.ITEM , 6);
	private Command cmdCopy = new Command("Копировать", Command.ITEM , 5);
	private Command cmdDel = new Command("Удалить", Command.ITEM , 4);
	private Command cmdNewFile = new Command("Новый текстовый файл", Command.ITEM , 3);
	private Command cmdMkdir = new Command("Новая папка", Command.ITEM , 2);
	private Command cmdOpen = new Command("Открыть", Command.ITEM , 1);
	/**
	 * ConfYES confirms a delete, while ConfNO serves as Cancel for the delete alert, the text
	 * boxes and the About form.
	 */
	private Command ConfYES = new Command("OK",Command.OK,1);
	private Command ConfNO = new Command("Отмена",Command.CANCEL,2);
	private Command cmdStop = new Command("Стоп", Command.STOP , 1);
	/**
	 * cmdOK, cmdRFOK, cmdSaveAsOK and others share labels but are separate objects, because
	 * commandAction tells them apart by reference with ==, not by label.
	 */
	private Command cmdOK = new Command("OK", Command.OK , 1);
	private Command cmdRFOK = new Command("OK", Command.OK , 1);
	private Command cmdSaveAsOK = new Command("Сохранить", Command.OK , 1);
	private Command plyBack = new Command("Назад", Command.EXIT , 1);
	private Command cmdClose = new Command("Закрыть", Command.EXIT , 1);
	private Command cmdEdit = new Command("Редактировать", Command.OK , 1);
	private Command cmdSave = new Command("Сохранить", Command.OK , 1);
	private Command cmdSaveAs = new Command("Сохранить", Command.OK , 1);
	private Command cmdNext= new Command("Следующая страница", Command.ITEM , 1);
	private Command cmdPrev= new Command("Предыдущая страница", Command.ITEM , 1);
	private Command cmdGoto= new Command("Перейти к", Command.ITEM , 1);
	private Command cmdToPage= new Command("Ok", Command.OK , 1);
	private Command cmdChange= new Command("Ok", Command.OK , 1);
	/**
	 * List entry for the parent folder, shown first in every folder except the root.
	 */
	private static final String UP_DIRECTORY = "..";
	/**
	 * Marker for the virtual root: while currDirName equals it, OpenDir lists the file system
	 * roots instead of a folder.
	 */
	private static final String MEGA_ROOT = "/";
	private static final String SEP_STR = "/";
	/**
	 * FileConnection listings end folder names with this character, so a trailing '/' is how this
	 * code tells folders from files everywhere.
	 */
	private static final char SEP = '/';
	private String currDirName;
	/**
	 * _Path is the folder a pending copy or cut came from, and _Mode is "COPY", "CUT", "НОВЫЙ"
	 * (saving a new text file) or null; txt holds new file text between the two save dialogs, and
	 * _textpath is the full URL of the text file being saved.
	 */
	private String _Path, _Mode, txt,_textpath;
	/**
	 * Replaced by a new List on every OpenDir call, so commands added to an older list do not
	 * carry over.
	 */
	private List fileList;
	/**
	 * One TextBox reused for the folder name, rename, editor, page number and save-name dialogs;
	 * each OK handler reads whatever text box is current in this field.
	 */
	private TextBox tb;
	/**
	 * Holds the whole text of the last file read, so Edit opens the full file rather than the page
	 * on screen.
	 */
	private StringBuffer sb=new StringBuffer();
	/**
	 * Selected entry names relative to the folder they came from, with folders ending in '/';
	 * rename uses element 0, and the ".." check looks only at element 0.
	 */
	private Vector currfile = new Vector();
	private FileCanvas canvas;
	/**
	 * Pages of the last text file read, each up to 1000 characters; page is a 0-based index into
	 * it and totalpage is its size.
	 */
	private Vector arr;
	private int page, totalpage;
	/**
	 * Yes/No groups of the properties form: index 0 means yes, index 1 means no, and
	 * changeProperties reads them back.
	 */
	public ChoiceGroup cRead,cWrite,cHidden;
	/**
	 * Name of the file whose properties form is open, used when the change command arrives.
	 */
	private String viewfile;

	public MiniXplorer() {
		// Starts at the virtual root, so the first listing shows the storage roots.
		currDirName = MEGA_ROOT;
	}

	/**
	 * Lists the root if the platform reports a FileConnection version property; otherwise shows a
	 * three-second splash with the app name and vendor.
	 */
	public void startApp() {
		boolean isAPIAvailable = false;
		//Проверяем, поддерживается ли FileConnection API.
		if(System.getProperty("microedition.io.file.FileConnection.version") != null){
			isAPIAvailable = true;
			try {
				// Exceptions from the first listing are dropped here, so a failure leaves the
				// display as it was.
				OpenDir();
			} catch(SecurityException e) {    //если приложение не подписано
			} catch(Exception e ) {}
		} else {    //если API недоступен.........
			// In this branch isAPIAvailable is still false, so the "file operations unavailable"
			// notice is always appended.
			StringBuffer splashText = new StringBuffer(getAppProperty("MIDlet-Name")).append("\n").append(getAppProperty("MIDlet-Vendor")).append(isAPIAvailable ? "" : " операции с файлом не доступны");
			Alert splashScreen = new Alert( null, splashText.toString(), null, AlertType.INFO );
			splashScreen.setTimeout(3000);
			Display.getDisplay(this).setCurrent(splashScreen);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// The exit command calls this with false; notifyDestroyed tells the platform the MIDlet
		// has finished.
		notifyDestroyed();
	}

	/**
	 * Called after OK in the new-folder box: an empty name shows an error, otherwise the folder is
	 * created in the current folder, and in both cases the selection is cleared and the list
	 * rebuilt.
	 */
	public void MakeDirProc(){
		if(tb.getString().equals("")){
			msg("Ошибка","Файл/ Имя папки нельзя изменить",Alert.FOREVER,AlertType.ERROR);
		} else {
			createDIR("file://localhost/"+currDirName+tb.getString());
		}
		currfile.removeAllElements();
		OpenDir();
	}
	public void RenProc(){
		String newName =tb.getString();
		FileConnection fc = null ;
		if(newName.equals("")){
			msg("Ошибка","Файл/ Имя папки нельзя изменить",Alert.FOREVER,AlertType.ERROR);
		} else {
			String currentPath = "file://localhost/"+currDirName+ currfile.elementAt(0).toString();
			System.out.println(currentPath);
			try {
				fc = (FileConnection)Connector.open( currentPath, Connector.READ_WRITE );
				// FileConnection.rename takes a bare new name, not a path, so the entry stays in
				// the same folder.
				fc.rename(tb.getString());
				fc.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// The selection is cleared whether or not the rename worked, so a later command starts
		// with no marks.
		currfile.removeAllElements();
		OpenDir();
	}

	/**
	 * Records the source folder and the mode, then turns the current list into paste mode: edit
	 * commands leave, Paste and New folder are offered, and the list is shown again so the user
	 * can move to a target folder.
	 */
	public void GetFileProc(String fpath,String Mode){
		_Path =fpath;
		_Mode =Mode;
		fileList.removeCommand( cmdRF);
		fileList.removeCommand( cmdCut);
		fileList.removeCommand( cmdCopy);
		fileList.removeCommand( cmdMark);
		fileList.removeCommand( cmdDel);
		fileList.setSelectCommand(cmdOpen);
		fileList.addCommand( cmdMkdir);
		fileList.addCommand( cmdPaste);
		fileList.addCommand( cmdBack);
		fileList.addCommand( cmdAbout);
		fileList.addCommand( exit);
		Display.getDisplay(this).setCurrent(fileList);
	}

	/**
	 * Alert.FOREVER keeps the alert until it is dismissed. 3000 is three seconds.
	 */
	public void msg(String title,String desc,int timeout,AlertType type){
		// Shows an alert with no image; timeout is in milliseconds or Alert.FOREVER, and the alert
		// replaces whatever is on screen.
		Alert alert = new Alert(title, desc, null, null);
		alert.setTimeout(timeout);
		alert.setType(type);
		Display.getDisplay(this).setCurrent(alert);
	}

	/**
	 * Creates one folder from a full URL; on failure it shows an error and rebuilds the list, and
	 * since nothing is returned callers carry on either way.
	 */
	public void createDIR(String dirname){
		FileConnection conn = null;
		try {
			conn = (FileConnection) Connector.open(dirname, Connector.READ_WRITE);
			conn.mkdir();
			conn.close();
		} catch (IOException io) {
			msg("Ошибка","Ошибка в создании папки. ",3000,AlertType.ERROR);
			OpenDir();
		}
	}

	public void copyFILE(String fileFrom,String fileTo){
		try {
			// The source is opened read-only and the destination read-write, because only the
			// destination is created, truncated and written.
			FileConnection src = (FileConnection) Connector.open(fileFrom,Connector.READ);
			FileConnection des = (FileConnection) Connector.open(fileTo,Connector.READ_WRITE);
			// truncate(0) keeps bytes of a longer old file from remaining after the new data.
			if(!des.exists()){des.create();}else{des.truncate(0);}
			DataInputStream dis = src.openDataInputStream();
			DataOutputStream dos = des.openDataOutputStream();
			byte[] _buffer = new byte[1024];
			int len = 0;
			// Copies in 1024-byte chunks until read returns no more data. The destination is
			// created first if missing, and emptied first if it exists.
			while ( (len = dis.read(_buffer)) > 0) {
				dos.write(_buffer, 0, len);
			}
			// Streams are closed before their connections, output flushed first, so all copied
			// bytes are written before the destination closes.
			dos.flush();
			dos.close();
			dis.close();
			des.close();
			src.close();
		} catch (IOException io) {
			// A failed copy ends the paste: the chosen entries are forgotten, so a cut deletes none.
			_Mode=null;
			currfile.removeAllElements();
			msg("Ошибка","Ошибки в копировании файла.",3000,AlertType.ERROR);
			OpenDir();
		}
	}

	/**
	 * Deletes one file or folder at a full URL and returns whether it worked; a failure shows the
	 * same folder-delete error whatever the entry was and rebuilds the list.
	 */
	public boolean removeItem(String url) {
		FileConnection conn = null;
		try {
			conn = (FileConnection) Connector.open(url);
			conn.delete();
			conn.close();
			return true;
		} catch (IOException io) {
			msg("Ошибка","Ошибка в удалении папки. ",3000,AlertType.ERROR);
			OpenDir();
		}
		return false;
	}

	/**
	 * Copies a folder tree: fromDir is read under _Path and toDir is written under currDirName,
	 * both relative names ending in '/'; top-level files are copied at once, and each subfolder is
	 * created and queued as a source/destination pair for the loop below.
	 */
	public void copyDIR( String fromDir, String toDir ) {
		Vector srcDirs = new Vector();
		Vector dstDirs = new Vector();
		FileConnection fc;
		Enumeration entries;
		boolean success;
		try {
			fc = (FileConnection) Connector.open("file://localhost/"+_Path + fromDir, Connector.READ );
			entries = fc.list();
			fc.close();
			System.out.println("Buffer :"+"file://localhost/"+_Path + fromDir);
			if ( entries.hasMoreElements() ) {
				while ( entries.hasMoreElements() ) {
					String name = (String) entries.nextElement();
					if ( name.endsWith( "/" ) ) {
						createDIR( "file://localhost/"+currDirName + toDir + name );
						srcDirs.addElement( "file://localhost/"+_Path + fromDir + name );
						dstDirs.addElement( "file://localhost/"+currDirName + toDir + name );
						System.out.println("Create Dir: "+"file://localhost/"+currDirName + toDir + name);
					} else {
						System.out.println("create "+"file://localhost/"+currDirName + toDir + name);
						copyFILE( "file://localhost/"+_Path + fromDir + name, "file://localhost/"+currDirName + toDir + name );
					}
				}
			}
			success = true;
		} catch ( IOException io ) {
			success = false;
		}
		//scan for the directorys/ files in the sub directorys
		entries = null;
		// srcDirs and dstDirs are parallel: each entry is added and removed at the same index in
		// both, so element i of one always matches element i of the other. Removing inside the for
		// loop shifts later entries down, and the outer while repeats until both queues are empty,
		// so entries passed over in one pass are handled in a later one.
		while ( srcDirs.size() > 0 ) {
			String name = null;
			for ( int i = 0; i < srcDirs.size(); i++ )
			{
				try
				{
					fc = (FileConnection) Connector.open( (String) srcDirs.elementAt( i ), Connector.READ );
					entries = fc.list();
					fc.close();
					if ( entries.hasMoreElements() )
					{
						while ( entries.hasMoreElements() )
						{
							name = (String) entries.nextElement();
							System.out.println("Содержимое :"+srcDirs.elementAt( i )+name);
							if ( name.endsWith( "/" ) )
							{
								// A subfolder found here is created at the destination and
								// appended to both queues, so deeper levels are copied in later
								// passes.
								createDIR( dstDirs.elementAt( i ) + name );
								srcDirs.addElement( srcDirs.elementAt( i ) + name );
								dstDirs.addElement( dstDirs.elementAt( i ) + name );
								System.out.println("Create sub DIR: "+ srcDirs.elementAt( i ) + name );
							} else {
								copyFILE( srcDirs.elementAt( i ) + name, dstDirs.elementAt( i ) + name );
								System.out.println("Создать файл: "+ dstDirs.elementAt( i ) + name);
							}
						}
					}
					srcDirs.removeElementAt( i );
					dstDirs.removeElementAt( i );
					// success is overwritten for each queued folder, so the check below depends on
					// the last folder listed.
					success = true;
				} catch ( IOException io )
				{ srcDirs.removeElementAt( i ); dstDirs.removeElementAt( i ); success = false; }
			}
		}
		// Only a failure ends the paste here; PasteProc ends it once every entry is pasted.
		if ( !success ) {
			_Mode=null;
			currfile.removeAllElements();
			msg("Ошибка","Файл отсутствует",3000,AlertType.ERROR);
			OpenDir();
		}
	}

	/**
	 * Deletes a folder tree given its full URL ending in '/': files at the top level are removed
	 * at once and subfolders are queued, since a folder can only be deleted once it is empty.
	 */
	public void delDIR(String path) {
		Vector subDirs = new Vector();
		FileConnection fc;
		Enumeration entries;
		boolean removed = true;
		try {
			// This connection stays open for the whole method so fc.exists() can tell when the top
			// folder is finally gone.
			fc = (FileConnection) Connector.open( path );
			entries = fc.list();
			if ( entries.hasMoreElements() ) {
				while ( entries.hasMoreElements() )
				{
					String fn = (String) entries.nextElement();
					if ( fn.endsWith( "/" ) ) {
						subDirs.addElement( path + fn );
						System.out.println(path + fn );
					} else {
						removeItem( path + fn );
						System.out.println(path + fn );
					}
				}
			} else {removeItem( path );}
			entries = null;
			// Repeats until the top folder itself is gone, or a removal fails. Files are removed
			// and subfolders queued, and a folder is deleted only once a listing finds it empty,
			// so parents are emptied over later passes.
			while ( fc.exists() && removed ) {
				// When no subfolders are left in the queue, the top folder should be empty and is
				// removed itself.
				if ( subDirs.size() > 0 )
				{
					for ( int i = 0; i < subDirs.size(); i++ )
					{
						try
						{
							FileConnection dir = (FileConnection) Connector.open( subDirs.elementAt( i ).toString() );
							entries = dir.list();
							dir.close();
							System.out.println("scan "+subDirs.elementAt( i ).toString());
							if ( entries.hasMoreElements() )
							{
								while ( entries.hasMoreElements() )
								{
									String fn = (String) entries.nextElement();
									if ( fn.endsWith( "/" ) )
									{
										subDirs.addElement( subDirs.elementAt( i ).toString() + fn );
									}
									else
									{
										// removeItem is called before the && test, so every file
										// is still tried after an earlier failure, while removed
										// keeps any false.
										removed = removeItem( subDirs.elementAt( i ).toString() + fn ) && removed;
									}
								}
							}
							else
							{
								System.out.println("remove "+subDirs.elementAt( i ).toString()+": b SIZE="+ subDirs.size());
								// An empty queued folder is deleted and dropped from the queue;
								// its parent becomes empty and is deleted on a later pass.
								removed = removeItem( subDirs.elementAt( i ).toString() ) && removed;
								subDirs.removeElementAt( i );
							}
						}
						catch ( IOException io )
						{ subDirs.removeElementAt( i ); }
						entries = null;
					}
				}
				else
				{
					System.out.println("remove main");
					removed = removeItem( path );
				}
			}
			// Closed only after the loop, because the loop relies on this connection for its
			// exists() check.
			fc.close();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pastes every selected entry from _Path into the current folder. A name already present there
	 * gets the fixed prefix instead, so nothing is overwritten: a folder is made first and then
	 * filled by copyDIR, and a file goes straight to copyFILE.
	 */
	public void PasteProc(){
		FileConnection fc ;
		FileConnection des;
		// success becomes 1 after any item works; an exception clears currfile and _Mode, which
		// ends the for loop at once, and because _Mode is null the cut/copy branches below are
		// then skipped.
		int success = 0;
		for(int i=0; i< currfile.size();i++){
			try {
				if(currfile.elementAt(i).toString().endsWith("/")){
					// A copy inside the folder itself would be listed and copied again, deeper each time.
					if(currDirName.startsWith(_Path + currfile.elementAt(i).toString())){throw new IOException("Вставить папку в саму себя не возможно!");}
					// Opened only to test whether a folder of that name already exists in the
					// target and to create it.
					fc = (FileConnection) Connector.open("file://localhost/"+currDirName + currfile.elementAt(i).toString(), Connector.READ_WRITE);
					if(!fc.exists()){
						fc.mkdir();
						copyDIR(currfile.elementAt(i).toString(),currfile.elementAt(i).toString());
					} else {
						fc.close();
						fc = (FileConnection) Connector.open("file://localhost/"+currDirName + "Копировать в "+currfile.elementAt(i).toString(), Connector.READ_WRITE);
						fc.mkdir();
						copyDIR(currfile.elementAt(i).toString(),"Копировать в "+currfile.elementAt(i).toString());
					}
					fc.close();
					success = 1;
				} else {
					// This connection only checks for an existing file; copyFILE opens its own
					// connections.
					des = (FileConnection) Connector.open("file://localhost/"+currDirName + currfile.elementAt(i).toString(), Connector.READ_WRITE);
					if(!des.exists()){
						copyFILE("file://localhost/"+_Path + currfile.elementAt(i).toString(),"file://localhost/"+ currDirName  + currfile.elementAt(i).toString());
					} else {
						copyFILE("file://localhost/"+_Path + currfile.elementAt(i).toString(),"file://localhost/"+ currDirName  +"Копировать в "+ currfile.elementAt(i).toString());
					}
					des.close();
					success = 1;
				}
			}catch (IOException ex) {
				_Mode=null;
				currfile.removeAllElements();
				msg("Ошибка",ex.toString(),Alert.FOREVER,AlertType.ERROR);
			}
		}
		// Originals are deleted only for a cut, and only after every item was pasted.
		// Deletion runs from _Path on its own thread.
		if ( "CUT".equals( _Mode ) && success == 1){
			msg("Информация","Выполненно",3000,AlertType.INFO);
			new Thread( new Runnable()
			{ 
				public void run(){
					DelProc(_Path);
				}
			}
			).start();
		}else if ( "COPY".equals( _Mode ) && success == 1){
			_Mode=null;
			currfile.removeAllElements();
			msg("Информация","Выполненно",3000,AlertType.INFO);
			OpenDir();
		}
		success = 0;
	}
	/**
	 * Deletes each selected entry found in folder _DIR (a path without the URL prefix), using
	 * delDIR for folders and removeItem for files; the delete confirmation passes the current
	 * folder, a cut passes _Path.
	 */
	public void DelProc(String _DIR){
		for(int i=0; i< currfile.size();i++){
			if(currfile.elementAt(i).toString().endsWith("/")){delDIR("file://localhost/" +_DIR+ currfile.elementAt(i).toString());}
			else {removeItem("file://localhost/" +_DIR+ currfile.elementAt(i).toString());}
		}
		// Ending a cut clears both the mode and the source folder, so no stale paste is offered
		// afterwards.
		if(_Mode != null){_Mode=null;_Path=null;}
		currfile.removeAllElements();
		OpenDir();
	}

	/**
	 * ".." navigates up instead of marking. A folder name is added to the selection with no change
	 * to the row or menu. A file name is added, its row gets the mark icon, and the list switches
	 * to marking mode, where the select action adds marks and Unmark appears. The Vector does not
	 * check for duplicates, so marking a row twice adds it twice.
	 */
	public void MarkProc(String name,List list){
		if ( UP_DIRECTORY.equals( name ) ) {
			new Thread( new Runnable()
			{
				public void run()
				{
					traverseDirectory( UP_DIRECTORY );
				}
			}
			).start();
		} else if (name.charAt(name.length()-1)== SEP){
			currfile.addElement(name);
		} else {
			currfile.addElement(name);
			fileList.setSelectCommand(cmdAddMark);
			fileList.addCommand( cmdRemMark);
			fileList.removeCommand( cmdMark);
			fileList.removeCommand(cmdRF);
			fileList.removeCommand( cmdOpen);
			fileList.removeCommand( cmdMkdir);
			fileList.setCommandListener( this );
			Display.getDisplay(this).setCurrent(fileList);
			try{
				// Only the row's icon changes; its text stays, because later commands read names
				// back from the row text.
				list.set(list.getSelectedIndex(),list.getString(list.getSelectedIndex()) ,Image.createImage("/resource/mark.png"));
			}catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the list from scratch for currDirName and shows it; at the root only Open, About
	 * and Exit are attached, since the file commands are added in the folder branch only.
	 */
	public void OpenDir() {
		FileConnection fc = null;
		Vector folder = new Vector();
		Vector file = new Vector();
		Enumeration e = null;
		fileList = new List( currDirName, List.IMPLICIT );
		try {
			if ( MEGA_ROOT.equals( currDirName ) ) {
						//если корневая папка, то получаем список всех ROOT-папок карточки.
				e = FileSystemRegistry.listRoots();
			} else {
						//иначе получить список всех папок и файлов находящихся в current dir.
				fc = (FileConnection) Connector.open("file://localhost/" + currDirName );
				// The true argument includes hidden entries in the listing.
				e = fc.list("*", true);
				//Вне корневой папки первым элементом списка идёт "..".
				fileList.append( UP_DIRECTORY, Image.createImage("/resource/folderup.png") );
				// The enumeration was already returned by list(), so the connection can be closed
				// before it is read.
				if ( fc != null ) {fc.close();}
				// While a copy or cut is pending, the list offers Paste instead of the editing
				// commands, so a new operation cannot start over a pending one from this menu.
				if ( "CUT".equals( _Mode ) || "COPY".equals( _Mode ) ) {
					fileList.addCommand( cmdPaste);
				} else {
					fileList.addCommand( cmdMark);
					fileList.addCommand( cmdCopy);
					fileList.addCommand( cmdCut);
					fileList.addCommand( cmdRF);
					fileList.addCommand( cmdDel);
					fileList.addCommand( cmdNewFile);
					fileList.addCommand( cmdDetail);
				}
				fileList.addCommand( cmdMkdir);
				fileList.addCommand( cmdBack);
			}
					//Разделяем папки и файлы, чтобы папки шли в списке первыми.
			while ( e.hasMoreElements() ) {
				String fileName = (String) e.nextElement();
				// Names are split into two vectors so that all folders are appended before any
				// file.
				if ( fileName.charAt( fileName.length() - 1 ) == SEP ) { folder.addElement( fileName );
				} else { file.addElement( fileName ); }
			}
			for ( int i = 0; i < folder.size(); i++ ) { fileList.append( folder.elementAt( i ).toString(), Image.createImage("/resource/folder.png") );}
					//и теперь полученные файлы в current dir.
			for ( int j = 0; j < file.size(); j++ ) {
				String fileName = file.elementAt( j ).toString();
				/////////////////////////////////////////////Music///////////////////////////////////////////////
				if ( fileName.endsWith( "mp3" ) || fileName.endsWith( "MP3" ) ) {fileList.append( fileName, Image.createImage("/resource/music.png") );
				} else if ( fileName.endsWith( "wma" ) || fileName.endsWith( "WMA" ) ) {fileList.append( fileName, Image.createImage("/resource/music.png") );
				} else if ( fileName.endsWith( "amr" ) || fileName.endsWith( "AMR" ) ) {fileList.append( fileName, Image.createImage("/resource/music.png") );
				/////////////////////////////////////////////Video///////////////////////////////////////////////
				} else if ( fileName.endsWith( "MP4" ) || fileName.endsWith( "mp4" ) ) {fileList.append( fileName, Image.createImage("/resource/movie.png") );
				} else if ( fileName.endsWith( "3gp" ) || fileName.endsWith( "3GP" ) ) {fileList.append( fileName, Image.createImage("/resource/movie.png") );
				/////////////////////////////////////////////Images///////////////////////////////////////////////
				} else if ( fileName.endsWith( "jpg" ) || fileName.endsWith( "JPG" ) ) {fileList.append( fileName, Image.createImage("/resource/image.png") );
				} else if ( fileName.endsWith( "png" ) || fileName.endsWith( "PNG" ) ) {fileList.append( fileName, Image.createImage("/resource/image.png") );
				/////////////////////////////////////////////Archive///////////////////////////////////////////////
				} else if ( fileName.endsWith( "zip" ) || fileName.endsWith( "ZIP" ) ) {fileList.append( fileName, Image.createImage("/resource/zip.png") );
				} else if ( fileName.endsWith( "rar" ) || fileName.endsWith( "RAR" ) ) {fileList.append( fileName, Image.createImage("/resource/rar.png") );
				} else {fileList.append( fileName, Image.createImage("/resource/file.png"));}
			}
			// Choosing a row fires cmdOpen, handled in commandAction.
			fileList.setSelectCommand( cmdOpen);
			fileList.addCommand( cmdAbout);
			fileList.addCommand( exit);
			fileList.setCommandListener( this );
			Display.getDisplay( this ).setCurrent( fileList );
		}
		catch ( IOException ioe ) {}
	}
	/**
	Меняет current dir на выбранную папку (или на родительскую для "..") и показывает её.
	*/
	public void traverseDirectory( String fileName ) {
		// At the root, ".." does nothing and returns without rebuilding, and any other name is a
		// root, which becomes the whole path.
		if ( currDirName.equals( MEGA_ROOT ) ) {
			//Если корневая папка "/"
			if ( fileName.equals( UP_DIRECTORY ) ) { return; }
					//Если в корневой папке и выбрали ".." return;
					//иначе отобразить выбранную папку (currentdir).
			currDirName = fileName;
		} else if ( fileName.equals( UP_DIRECTORY ) ) {
			// The search starts before the trailing '/': for "E:/Music/Rock/" it finds the '/' at
			// index 8 and keeps "E:/Music/"; for "E:/" it finds none and the path returns to the
			// root.
			int i = currDirName.lastIndexOf( SEP, currDirName.length() - 2 );
					//Отрезаем последнюю папку из текущего пути
			if ( i != -1 ) { currDirName = currDirName.substring( 0, i + 1 ); }
			//иначе снова корневая папка
			else { currDirName = MEGA_ROOT; }
		}
		//Не корневая папка: добавляем выбранную папку к пути
		else { currDirName += fileName; }
		// The new path takes effect only through this rebuild of the list.
		OpenDir();
	}
	/**
	 * Shows a running gauge while a worker thread is busy; the worker replaces it with its own
	 * result screen, and Stop only rebuilds the list.
	 */
	public void ProgForm(String label){
		Form myForm = new Form("Прогресс");
		Gauge bar = new Gauge(label, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING );
		myForm.append(bar);
		myForm.addCommand(cmdStop);
		myForm.setCommandListener(this);
		Display.getDisplay(this).setCurrent(myForm);
	}

	/**
	 * Integer division truncates, and no space is placed before the unit: 1536 gives "1KB" and
	 * 3,500,000 gives "3MB".
	 */
	public String getFileSize( long fSize){
		String memoryType="bytes";
		if(fSize >=1024*1024){memoryType="MB";fSize=fSize/(1024*1024);}else if(fSize >= 1024){memoryType="KB";fSize=fSize/1024;}else{memoryType="bytes";}
		return fSize+memoryType;
	}

	/**
	 * Splits a Date.toString() text ("EEE MMM dd HH:mm:ss zzz yyyy") on single spaces and returns
	 * day, month, year and time in that order; doubled spaces would give empty parts and shift the
	 * indexes.
	 */
	public String Dateformat(String text){
		Vector parts = new Vector();
		String temp="";
		for(int i=0;i < text.length();i++){
			if(text.charAt(i) != ' '){
				temp=temp+text.charAt(i);
				if(i+1==text.length()){
					parts.addElement(temp);
					temp="";
				}
			} else {
				parts.addElement(temp);
				temp="";
			}
		}
		return parts.elementAt(2)+" "+parts.elementAt(1)+" "+parts.elementAt(5)+" "+parts.elementAt(3);
	}


	/**
	 * Counts files and subfolders and sums file sizes through the whole tree under dirName, using
	 * the same folder queue as copyDIR; a folder that fails to list is dropped and its contents
	 * are not counted.
	 */
	public void viewDIRDetail(String dirName ) {
		Vector subDirs = new Vector();
		FileConnection fc;
		Enumeration entries;
		long size =0;
		int totalfolder=0,totalfile=0;
		try {
			fc = (FileConnection) Connector.open("file://localhost/"+currDirName + dirName, Connector.READ );
			entries = fc.list();
			fc.close();
			if ( entries.hasMoreElements() ) {
				while ( entries.hasMoreElements() ) {
					String name = (String) entries.nextElement();
					if ( name.endsWith( "/" ) ) {
						subDirs.addElement( "file://localhost/"+currDirName + dirName +name);
						totalfolder++;
					} else {
						fc = (FileConnection) Connector.open("file://localhost/"+currDirName + dirName +name, Connector.READ );
						size+=fc.fileSize();
						totalfile++;
						fc.close();
					}
				}
			}
		} catch ( IOException io ) {}
		entries = null;
		while ( subDirs.size() > 0 ) {
			String name = null;
			for ( int i = 0; i < subDirs.size(); i++ ) {
				try {
					fc = (FileConnection) Connector.open( (String) subDirs.elementAt( i ), Connector.READ );
					entries = fc.list();
					fc.close();
					if ( entries.hasMoreElements() ) {
						while ( entries.hasMoreElements() ) {
							name = (String) entries.nextElement();
							if ( name.endsWith( "/" ) ) {
								subDirs.addElement( subDirs.elementAt( i ) + name );
								totalfolder++;
							} else {
								fc = (FileConnection) Connector.open( subDirs.elementAt( i ) + name, Connector.READ );
								size+=fc.fileSize();
								totalfile++;
								fc.close();
							}
						}
					}
					// Removing by index shifts the queue, and the while loop repeats until every
					// queued folder has been listed.
					subDirs.removeElementAt( i );
				} catch ( IOException io ) { subDirs.removeElementAt( i ); }
			}
		}
		Form myform = new Form( "Свойства");
		myform.append("Содержимое:\n"+totalfile + " Файл, "+totalfolder +" Папка\n\n"+"Размер файла:\n" + getFileSize(size) +"\n\n");
	
		myform.addCommand(cmdClose);
		myform.setCommandListener(this);
		Display.getDisplay(this).setCurrent(myform);
	}
	/**
	 * Folders go to the recursive summary. For a file, a form shows the name, size, last three
	 * characters as type, last-modified time, and editable read/write/hidden choices.
	 */
	public void viewDetail(String f){
		try {
			if(f.endsWith("/")){
				viewDIRDetail(f);
			}else {
				viewfile=f;
				FileConnection fc = (FileConnection) Connector.open("file://localhost/"+currDirName + f);

				cRead=new ChoiceGroup("Чтение",ChoiceGroup.EXCLUSIVE);
				cWrite=new ChoiceGroup("Запись",ChoiceGroup.EXCLUSIVE);
				cHidden=new ChoiceGroup("Скрытый",ChoiceGroup.EXCLUSIVE);
				String size=getFileSize(fc.fileSize());
				Date d = new Date(fc.lastModified());
				// The type is just the last three characters, so "photo.jpeg" shows "PEG"; a name
				// shorter than three characters makes substring throw an unchecked exception,
				// which the IOException handler below does not catch.
				String type=f.substring(f.length()-3,f.length());
				cRead.append("Да", null);
				cRead.append("Нет ", null);
				// Each group defaults to index 1, "no", and is moved to index 0 only where the
				// file reports that attribute.
				cRead.setSelectedIndex(1,true);
				cWrite.append("Да", null);
				cWrite.append("Нет", null);
				cWrite.setSelectedIndex(1,true);
				cHidden.append("Да", null);
				cHidden.append("Нет", null);
				cHidden.setSelectedIndex(1,true);
				
				if(fc.canRead()){
					cRead.setSelectedIndex(0,true);
				}
				if(fc.canWrite()){
					cWrite.setSelectedIndex(0,true);
				}
				if(fc.isHidden()){
					cHidden.setSelectedIndex(0,true);
				}

				fc.close();
				Form myform = new Form("Свойства");
				myform.append("Имя файла:\n"+f +"\n\n"+"Размер файла:\n" + size +"\n\n"+"Тип файла:\n" + type.toUpperCase() +"\n\n"+"Дата создания:\n" + Dateformat(d.toString()) +"\n\n");
				myform.append(cRead);
				myform.append(cWrite);
				myform.append(cHidden);
				myform.addCommand(cmdClose);
				myform.addCommand(cmdChange);
				myform.setCommandListener(this);
				Display.getDisplay(this).setCurrent(myform);
			}
		}catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Writes back the three choices for file f in the current folder, index 0 meaning true, then
	 * clears viewfile and rebuilds the list; an IOException leaves the form on screen.
	 */
	public void changeProperties(String f){
		try {
			FileConnection fc = (FileConnection) Connector.open("file://localhost/"+currDirName + f);
			if (cRead.getSelectedIndex()==0){fc.setReadable(true);}else{fc.setReadable(false);}
			if (cWrite.getSelectedIndex()==0){fc.setWritable(true);}else{fc.setWritable(false);}
			if (cHidden.getSelectedIndex()==0){fc.setHidden(true);}else{fc.setHidden(false);}
			fc.close();
			fc=null;
			viewfile="";
			OpenDir();
		}catch (IOException io) {}

	}

	// Переход к n-й странице
	public void ToPage(){
		try {
			// The user enters a 1-based page number, so "3" selects index 2; text that does not
			// parse becomes -1 and fails the range check below.
			page = Integer.parseInt(tb.getString())-1;
		} catch (NumberFormatException e) {
			page = -1;
		}
		// Valid indexes run from 0 to totalpage-1; anything else shows a warning naming the
		// allowed range.
		if((page >=0)&&(page < totalpage)){
			Form myTxt = new Form("Страница "+(page+1)+" в "+totalpage);
			myTxt.append((String)arr.elementAt(page));
			myTxt.addCommand(cmdClose);
			myTxt.addCommand(cmdEdit);
			// Next and Prev are offered only where a page exists in that direction; the
			// removeCommand calls have no effect on a new form.
			if( (page+1) < totalpage ){myTxt.addCommand(cmdNext);
			}else{myTxt.removeCommand(cmdNext);}
			if( page > 0 ){myTxt.addCommand(cmdPrev);
			}else{myTxt.removeCommand(cmdPrev);}
			myTxt.addCommand(cmdGoto);
			myTxt.setCommandListener(this);
			Display.getDisplay(this).setCurrent(myTxt);
		}else {
			msg("Внимание","Страница несуществует! Введите 1 - "+totalpage,Alert.FOREVER,AlertType.WARNING);
		}
	}


	// Чтение текстового файла
	public void readTXT(String f){
		InputStream is=null;
		FileConnection fc = null;
		int offset, s, limit;
		sb=new StringBuffer();
		// Kept in _textpath so Edit and Save later write back to the same file.
		_textpath="file://localhost/"+currDirName + f;
		try {
			fc = (FileConnection)Connector.open(_textpath);
			
			if (fc.exists()){
				is = fc.openInputStream();
				// The whole file is read as UTF-8, one char at a time, into sb before paging.
				Reader r = new InputStreamReader(is, "UTF-8");
				int ch;
				while ((ch = r.read()) != -1)sb.append((char)ch);
				offset=0;
				// The page count is length/1000 rounded up, at least 1: 2500 characters give 3
				// pages (0-1000, 1000-2000, 2000-2500), 1000 give 1, and an empty file gives one
				// empty page.
				limit=1000;
				String t=sb.toString();
				s=1;
				if(t.length() > limit ){
					s=t.length()/limit;
				}
				if((s*limit) < t.length()){
					s=s+1;
				}
				totalpage=s;
				page=0;
				arr = new Vector();
				while(s>0){
					int start=offset;
					// offset is capped at the text length so the last, shorter page does not run
					// past the end.
					if(t.length() > limit ){
						offset=offset+limit;
						if( offset > t.length()){offset=t.length();}
					}else {
						offset=t.length();
					}
					arr.addElement(t.substring(start,offset));
					s=s-1;
				}
				Form myTxt = new Form(f);
				myTxt.append((String)arr.elementAt(0));
				myTxt.addCommand(cmdClose);
				myTxt.addCommand(cmdEdit);
				if( totalpage > 1 ){myTxt.addCommand(cmdNext);myTxt.addCommand(cmdGoto);}
				myTxt.setCommandListener(this);
				Display.getDisplay(this).setCurrent(myTxt);
				// Streams are closed only after the form is shown; on any exception the catch
				// shows the error instead.
				r.close();
				is.close();
				fc.close();
			}else {
				throw new IOException("Файл не существует");
			}
		}catch(Exception e){
			msg("Ошибка",e.toString(),Alert.FOREVER,AlertType.ERROR);
		}
	}

	// Редактировать файл
	public void editTXT(String text){
		// The editor gets the whole file text with 2048 characters of room for additions; Save
		// sends its content to saveTXT.
		tb = new TextBox("Текстовый редактор",text,(text.length()+2048), TextField.ANY);
		tb.removeCommand(cmdEdit);
		tb.addCommand(cmdSave);
		tb.addCommand(ConfNO);
		tb.setCommandListener(this);
		Display.getDisplay(this).setCurrent(tb);
	}

	/**
	 * For an edited file (_Mode not "НОВЫЙ") the old file is deleted first, so the create branch
	 * below writes it again at the same path. For a new file whose name is taken, a free name is
	 * sought: ".../note.txt" tries ".../note(1).txt", then ".../note(2).txt", and so on.
	 */
	public void saveTXT(String s){
		FileConnection fc = null;
		OutputStream  os= null;
		OutputStreamWriter  w= null;
		if(!"НОВЫЙ".equals( _Mode ) ) removeItem(_textpath);
		try {
			fc = (FileConnection)Connector.open(_textpath , Connector.READ_WRITE);
			if(!fc.exists()){
				fc.create ();
			}else {
				String addStr="(1)";
				int i=1;
				String temp = _textpath;
				// Dropping the last four characters relies on the path ending in ".txt", which
				// getNewTextInfo always appends.
				temp =temp.substring(0,(temp.length()-4));
				while(fc.exists()){
					fc = (FileConnection)Connector.open(temp+addStr+".txt" , Connector.READ_WRITE);
					i++;
					addStr="("+i+")";
				}
				fc.create();
			}
			os = fc.openOutputStream();
				 w = new OutputStreamWriter(os,"UTF-8") ;
				w.write(s, 0, s.length ());
				w.flush () ;
			w.close () ;
			fc.close () ;
			// Clearing txt, _textpath and _Mode also ends any pending copy or cut, since the same
			// mode field is shared.
			txt=null;
			_textpath=null;
			_Mode=null;
			msg("Информация","Выполненно",3000,AlertType.INFO);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Runs whether or not the save worked, so the list replaces the progress form either way.
		OpenDir();
	}

	public void newTXT(){
		// New text starts empty with room for 1024 characters; Save leads to the file-name dialog.
		tb = new TextBox("Текстовый редактор","",1024, TextField.ANY);
		tb.addCommand(cmdSaveAs);
		tb.addCommand(ConfNO);
		tb.setCommandListener(this);
		Display.getDisplay(this).setCurrent(tb);
	}

	public void saveAsTXT(){
		// The text is kept in txt before tb is replaced by the name box, since tb is reused.
		txt=tb.getString();
		tb = new TextBox("Сохранить имя","Не титульный",512, TextField.ANY);
		tb.addCommand(cmdSaveAsOK);
		tb.setCommandListener(this);
		Display.getDisplay(this).setCurrent(tb);
	}

	public void getNewTextInfo(){
		// The name typed is used as given with ".txt" appended, in the current folder.
		_textpath= "file://localhost/" + currDirName + tb.getString()+".txt";
		ProgForm("Сохранить");
		// "НОВЫЙ" tells saveTXT not to delete an existing file first; it also replaces any pending
		// copy or cut mode.
		_Mode = "НОВЫЙ";
		new Thread( new Runnable()
		{
			public void run()
			{
				saveTXT(txt);
			}
		}
		).start();
	}

	/**
	 * Reads the file size, then passes the folder URL, name, size and "audio" or "video" to a new
	 * FileCanvas, shown full screen with a Back command that stops its player.
	 */
	public void playMediaFile(String f,String t)throws IOException {
		FileConnection fc;
		try {
			fc = (FileConnection)Connector.open("file://localhost/"+currDirName +f , Connector.READ);
			long size =fc.fileSize();
			canvas = new FileCanvas();
			fc.close();
			canvas.playMedia("file://localhost/"+currDirName,f,size,t);
			canvas.setFullScreenMode(true);
			canvas.addCommand(plyBack);
			canvas.setCommandListener(this);
			Display.getDisplay(this).setCurrent(canvas);
		}catch(Exception ex) {
			ex.printStackTrace();
			msg("Ошибка",ex.toString(),Alert.FOREVER,AlertType.ERROR);
		}
	}
	/**
	 * Loads the whole image into memory only when its size is between 1 and 256,000 bytes; size 0
	 * or a larger file shows the size warning instead.
	 */
	public void viewImage(String f){
		InputStream dis = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		byte[] imageData = null;
		long fs=0;
		byte[] buffer = new byte[1024];
		try {
			FileConnection fc = (FileConnection)Connector.open("file://localhost/"+currDirName +f , Connector.READ);
			fs=fc.fileSize();
			if((fs <= 256*1000)&&(fs > 0)){
				ProgForm("Ожидайте пожалуйста...\n");
				dis = fc.openInputStream();
				int ch;
				while ((ch = dis.read(buffer)) >0){
					output.write( buffer, 0, ch );
					// imageData is refreshed after every chunk, so after the loop it holds every
					// byte read.
					imageData = output.toByteArray();
				}
				output.close();
				dis.close();
			}
			fc.close();
		}catch (IOException ex) {
			ex.printStackTrace();
		}
		if((fs <= 256*1000)&&(fs > 0)){
			canvas = new FileCanvas();
			canvas.setImage(imageData);
			canvas.setFullScreenMode(true);
			canvas.addCommand(cmdClose);
			canvas.setCommandListener(this);
			Display.getDisplay(this).setCurrent(canvas);
		}else {
			msg("Ошибка","Изображение слишком большое.",Alert.FOREVER,AlertType.WARNING);
		}
	}

	/**
	 * Commands are told apart by reference; list commands read the selected row's text from the
	 * List passed in as d, and slow work runs on a new thread.
	 */
	public void commandAction( Command c, Displayable d ){
		if(c == cmdOpen){
			List curr = (List) d;
			final String currFile = curr.getString(curr.getSelectedIndex());
			new Thread( new Runnable()
			{
				public void run()
				{
					// Folders and ".." navigate; text, audio, video and image endings open in
					// their viewers; any other file does nothing.
					if ( currFile.endsWith( "/" ) || currFile.equals( UP_DIRECTORY ) ) {
								//Папка или "..": переходим в неё.
						traverseDirectory( currFile );
					}else if(currFile.endsWith("TXT") || currFile.endsWith("txt") || currFile.endsWith("INI") || currFile.endsWith("ini") || currFile.endsWith("lrc") || currFile.endsWith("LRC")){
						//Показать процесс чтения
						ProgForm("Reading");
						readTXT(currFile);
						/////////////////////////////////////////////Music///////////////////////////////////////////////
					}else if(currFile.endsWith("mp3") || currFile.endsWith("MP3") || currFile.endsWith("wma") || currFile.endsWith("WMA") || currFile.endsWith("amr") || currFile.endsWith("AMR")){
						try {playMediaFile(currFile,"audio");}catch(IOException ex) {ex.printStackTrace();}
						/////////////////////////////////////////////Video///////////////////////////////////////////////
					}else if(currFile.endsWith("mp4") || currFile.endsWith("MP4") ||currFile.endsWith("3gp") || currFile.endsWith("3GP")){
						try {playMediaFile(currFile,"video");}catch(IOException ex) {ex.printStackTrace();}
						/////////////////////////////////////////////Images///////////////////////////////////////////////
					}else if(currFile.endsWith("jpg")|| currFile.endsWith("JPG") || currFile.endsWith("gif")|| currFile.endsWith("GIF") || currFile.endsWith("png") || currFile.endsWith("PNG")){
						viewImage(currFile);
					}
				}
			}
			).start();

		}else if(c == cmdGoto){
			// Numeric input of up to 10 digits; cmdToPage hands it to ToPage.
			tb = new TextBox("Перейти к","",10, TextField.NUMERIC );
			tb.addCommand(cmdToPage);
			tb.addCommand(ConfNO);
			tb.setCommandListener(this);
			Display.getDisplay(this).setCurrent(tb);
	
		}else if(c == cmdToPage){
			new Thread( new Runnable()
			{
				public void run()
				{
					ToPage();
				}
			}
			).start();
	
		} else if(c == cmdNext){page=page+1;
			// page was advanced just above; Next is only offered while page+1 < totalpage, so the
			// index stays in range.
			Form myTxt = new Form("Страница "+(page+1)+" в "+totalpage);
			myTxt.append((String)arr.elementAt(page));
			myTxt.addCommand(cmdClose);
			myTxt.addCommand(cmdEdit);
			if( (page+1) < totalpage ){myTxt.addCommand(cmdNext);
			}else{myTxt.removeCommand(cmdNext);}
			if( page > 0 ){myTxt.addCommand(cmdPrev);
			}else{myTxt.removeCommand(cmdPrev);}
			if( totalpage > 1 ){myTxt.addCommand(cmdGoto);}else{myTxt.removeCommand(cmdGoto);}
			myTxt.setCommandListener(this);
			Display.getDisplay(this).setCurrent(myTxt);
			
		} else if(c == cmdPrev){page=page-1;
			// Prev is only offered when page > 0, so the decrement keeps the index at 0 or above.
			Form myTxt = new Form("Страница "+(page+1)+" в "+totalpage);
			myTxt.append((String)arr.elementAt(page));
			myTxt.addCommand(cmdClose);
			myTxt.addCommand(cmdEdit);
			if( (page+1) < totalpage ){myTxt.addCommand(cmdNext);
			}else{myTxt.removeCommand(cmdNext);}
			if( page > 0 ){myTxt.addCommand(cmdPrev);
			}else{myTxt.removeCommand(cmdPrev);}
			if( totalpage > 1 ){myTxt.addCommand(cmdGoto);}else{myTxt.removeCommand(cmdGoto);}
			myTxt.setCommandListener(this);
			Display.getDisplay(this).setCurrent(myTxt);
	
		}else if(c == plyBack){
			try{
				// The player is stopped, deallocated and closed in that order before the canvas is
				// dropped and the last built list is shown again.
				canvas.getPlayer().stop();
				canvas.getPlayer().deallocate();
				canvas.getPlayer().close();
				canvas=null;
				Display.getDisplay(this).setCurrent(fileList);
			}catch(MediaException me){}
	
		} else if(c == cmdDetail){
			List curr = (List) d;
			final String f=curr.getString(curr.getSelectedIndex());
			new Thread( new Runnable()
			{
				public void run()
				{
					viewDetail(f);
				}
			}
			).start();
		} else if(c == cmdChange){
			new Thread( new Runnable()
			{
				public void run()
				{
					changeProperties(viewfile);
				}
			}
			).start();
		} else if(c == cmdEdit){
			// The progress form covers the time the editor takes to load the full text.
			ProgForm("Открыть редактор");
			new Thread( new Runnable()
			{
				public void run()
				{
					editTXT(sb.toString());
				}
			}
			).start();
		} else if(c == cmdSave){
			ProgForm("Сохранить");
			new Thread( new Runnable()
			{
				public void run()
				{
					saveTXT( tb.getString());
				}
			}
			).start();
		}else if(c == cmdNewFile){newTXT();
		}else if(c == cmdSaveAs){saveAsTXT();
		}else if(c == cmdSaveAsOK){getNewTextInfo();
		}else if(c == cmdClose){_textpath="";Display.getDisplay(this).setCurrent(fileList);
		}else if(c == cmdDel){
			// Delete acts on the marked entries if any exist, otherwise on the row under the
			// cursor; only the first entry is checked against "..".
			List curr = (List) d;
			if(currfile.size()<1){currfile.addElement(curr.getString(curr.getSelectedIndex())); }
			if(UP_DIRECTORY.equals(currfile.elementAt(0)) ){
				msg("Ошибка","Удаление не возможно!",Alert.FOREVER,AlertType.WARNING);
				currfile.removeAllElements();
			}else {
				Alert alert = new Alert("Подтверждение","Вы действительно хотите удалить этот файл(ы)?",null,null);
				alert.setTimeout( Alert.FOREVER);
				alert.setType(AlertType.WARNING);
				alert.addCommand( ConfYES);
				alert.addCommand( ConfNO);
				alert.setCommandListener(this);
				Display.getDisplay(this).setCurrent(alert);
			}
		}else if(c == ConfYES){
			new Thread( new Runnable()
			{
				public void run()
				{
					// Deletion runs in the current folder, where the entries were marked.
					DelProc(currDirName);
				}
			}
			).start();
		}else if(c == ConfNO){
			// Cancel forgets the chosen entries, unless they wait for Paste.
			if(_Mode == null){currfile.removeAllElements();}
			new Thread( new Runnable()
			{
				public void run()
				{
					OpenDir();
				}
			}
			).start();
		} else if(c == cmdStop){
			// Stop only replaces the progress form with a fresh list; a running worker thread
			// keeps going.
			new Thread( new Runnable()
			{
				public void run()
				{
					OpenDir();
				}
			}
			).start();
		}else if(c == cmdCopy){
			// Same selection rule as Delete; GetFileProc then records the current folder as the
			// source.
			List curr = (List) d;
			if(currfile.size()<1){currfile.addElement(curr.getString(curr.getSelectedIndex())); }
			if(UP_DIRECTORY.equals(currfile.elementAt(0)) ){
				msg("Ошибка","Копировать не возможно!",Alert.FOREVER,AlertType.WARNING);
				currfile.removeAllElements();
			}else {
				new Thread( new Runnable()
				{
					public void run()
					{
						GetFileProc(currDirName,"COPY");
					}
				}
				).start();
			}
		}else if(c == cmdCut){
			List curr = (List) d;
			if(currfile.size()<1){currfile.addElement(curr.getString(curr.getSelectedIndex())); }
			if(UP_DIRECTORY.equals(currfile.elementAt(0)) ){
				msg("Ошибка","Вырезат не возможно!",Alert.FOREVER,AlertType.WARNING);
				currfile.removeAllElements();
			}else {
				new Thread( new Runnable()
				{
					public void run()
					{
						GetFileProc(currDirName,"CUT");
					}
				}
				).start();
			}
		}else if(c == cmdPaste){
			// Paste needs a selection; the gauge label shows a move for a cut and a copy
			// otherwise.
			if(currfile.size()>0){
				String op=null;
				if ( "CUT".equals( _Mode ) ){
					op="Перемещение ";
				} else {
					op="Копирование";
				}
				ProgForm(op);
				new Thread( new Runnable()
				{
					public void run()
					{
						PasteProc();
					}
				}
				).start();
			}
		} else if(c == cmdRFOK){
			new Thread( new Runnable()
			{
				public void run()
				{
					RenProc();
				}
			}
			).start();
		} else if(c == cmdRF){
			// The row is added to currfile without clearing it first, and RenProc renames element
			// 0, so an earlier mark would be the one renamed.
			List curr = (List) d;
			currfile.addElement(curr.getString(curr.getSelectedIndex()));
			if(UP_DIRECTORY.equals( curr.getString(curr.getSelectedIndex())) ){
				msg("Ошибка","Переименовать не возможно!",Alert.FOREVER,AlertType.WARNING);
				currfile.removeAllElements();
			}else {
				tb = new TextBox("Имя нового файла",curr.getString(curr.getSelectedIndex()),1024, TextField.ANY);
				tb.addCommand(cmdRFOK);
				tb.addCommand(ConfNO);
				tb.setCommandListener(this);
				Display.getDisplay(this).setCurrent(tb);
			}
		}else if(c == cmdMkdir){
			// The suggested folder name is preset so OK can be pressed at once; MakeDirProc reads
			// whatever tb holds.
			tb = new TextBox("Имя новой папки","Новая папка",1024, TextField.ANY);
			tb.addCommand(cmdOK);
			tb.addCommand(ConfNO);
			tb.setCommandListener(this);
			Display.getDisplay(this).setCurrent(tb);
	
		} else if(c == cmdOK){
			new Thread( new Runnable()
			{
				public void run()
				{
					MakeDirProc();
				}
			}
			).start();
	
		}else if(c == cmdMark){ 
			// Mark starts marking mode and AddMark continues it; both go through MarkProc with the
			// row under the cursor.
			List curr = (List) d;
			String _FILE = curr.getString(curr.getSelectedIndex());
			MarkProc(_FILE,curr);
	
		} else if(c == cmdAddMark){
			List curr = (List) d;
			String _FILE = curr.getString(curr.getSelectedIndex());
			MarkProc(_FILE,curr);
	
		} else if(c == cmdRemMark){
			List curr = (List) d;
			if ( UP_DIRECTORY.equals( curr.getString(curr.getSelectedIndex()) ) ) {
				new Thread( new Runnable()
				{
					public void run() {
						traverseDirectory( UP_DIRECTORY );
					}
				}
				).start();
			} else {
				// removeElement drops only the first equal name, and the row gets the generic file
				// icon whatever its type.
				currfile.removeElement(curr.getString(curr.getSelectedIndex()));
				try{
					curr.set(curr.getSelectedIndex(),curr.getString(curr.getSelectedIndex()) ,Image.createImage("/resource/file.png"));
				}catch (IOException ex) {
					ex.printStackTrace();
				}
				// With no marks left, the normal menu and Open select action return, and Paste
				// comes back if a copy or cut is still pending.
				if(currfile.size()<1){
					fileList.removeCommand(cmdRemMark);
					fileList.removeCommand( cmdMark);
					fileList.addCommand( cmdMark);
					fileList.addCommand( cmdRF);
					fileList.addCommand( cmdMkdir);
					fileList.setSelectCommand( cmdOpen);
					if ( "CUT".equals( _Mode ) || "COPY".equals( _Mode ) ) fileList.addCommand( cmdPaste);
					fileList.setCommandListener( this );
					Display.getDisplay(this).setCurrent(fileList);
				}
			}
	
		} else if(c == cmdAbout){
			// Shows the version string kept in the field above.
			Form myform = new Form("О проге");
			myform.append("MiniXplorer Version "+version+"\n\r"+"Developed by Sam Carter (SC)\n\r"+"Copyright (c) Sam Carter. All right reserved. \n\u2029Перевод - Странник  \u2029специально для\nforum.example \n");
			myform.addCommand(ConfNO);
			myform.setCommandListener(this);
			Display.getDisplay(this).setCurrent(myform);
		}
		else if ( c == cmdBack ) {
			// Back always goes to the parent folder; at the root traverseDirectory returns without
			// rebuilding.
			new Thread( new Runnable()
			{
				public void run()
				{
					traverseDirectory( UP_DIRECTORY );
				}
			}
			).start();
		} else if(c==exit){destroyApp(false);
		}
	}
}
