/*
 * Appends user-behaviour records to the file at HDARConstants.APP_BEHAVIOR_LOG_FILE through one
 * shared append-mode FileWriter, held by a lazily created singleton. Most save methods build one
 * line of the form time,typeCode,fields;\n, with codes 0 to 11 for the kind of action. Each line
 * is written and flushed only when the storage check passes and the writer is open. releaseUserLog
 * closes the writer, after which saves write nothing. Scan error text goes to a separate
 * error_log.txt in a caller-given directory, through a writer opened per call.
 */
package com.albeno.ar.util;

import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARSdCardUtil;
import com.albeno.sdk.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class EyegicUserLog implements Serializable {
	private static final long serialVersionUID = -1813436742255743632L;
	/**
	 * Set once when the class loads; getCurTime measures from here, so times start from zero in
	 * each process.
	 */
	private static final long startTime;
    private String mAction;
    /**
     * Stays null if opening the file failed; getInstance then tries again on each call.
     */
    private static EyegicUserLog instance = null;
    /**
     * Shared by every record method; null after releaseUserLog.
     */
    private FileWriter mFileWriter;
    static {
    	startTime = System.currentTimeMillis();
    }
    
    /**
     * A missing file is only logged: FileWriter creates it when its directory exists and throws
     * IOException otherwise.
     */
    public EyegicUserLog() throws IOException {
    	File file = new File(HDARConstants.APP_BEHAVIOR_LOG_FILE);
    	if(!file.exists()) {
        	Logger.LOGE("UserLog log file is not exist");
        } 
    	mFileWriter = new FileWriter(file, true);
    }

    /**
     * Synchronized so two threads cannot each open a writer. Returns null when the constructor
     * throws.
     */
    public synchronized static EyegicUserLog getInstance() {
        if (instance == null) {
            try {
                instance = new EyegicUserLog();
            } catch (IOException e) {
				Logger.LOGE("EyegicUserLog=====>>getInstance:"+e.getMessage());
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public String toString() {
        // Gives ",null;" while mAction is unset.
        return "," + mAction + ";";
    }

    /**
     * Time 1500, action "scan" and label "cup" give 1500,0,scan,cup;\n. A null action or label is
     * written as the text null.
     */
    public synchronized void saveActionSearch(long curTime, String action, String label) {
    	Logger.LOGD("UserLog saveActionSearch=" + action + ":" + label);
    	// When the storage check fails, the record is dropped, not queued. Write errors are
    	// printed and swallowed, so callers never see a failure.
    	if(ISARSdCardUtil.checkSdCardExist()) {
	    	try {
				if(null != mFileWriter) {
					mFileWriter.write(formatSearchLine(curTime, action, label));
					// Flushing after each record puts the line on disk without waiting for
					// releaseUserLog.
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    private String formatSearchLine(long curTime, String action, String label) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(0).append(",")
                .append(action).append(",").append(label).append(";").append("\n");
        return sb.toString();
    }

    public synchronized void saveActionGetAnimation(long curTime, String... labels) {
    	StringBuilder sBuilder = new StringBuilder();
    	for(String item:labels) {
    		sBuilder.append(",");
    		sBuilder.append(item);
    	}
    	String log = sBuilder.toString();
        
        Logger.LOGD("UserLog saveActionGetAnimation=" + log);
        if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatGetAnimationLine(curTime, log));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatGetAnimationLine(long curTime, String log) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(1)
                .append(log).append(";").append("\n");
        return sb.toString();
    }

    /**
     * Labels are joined as in saveActionGetAnimation, with code 2: ("t7") gives 1500,2,t7;\n.
     */
    public synchronized void saveActionDownloadTpl(long curTime, String... labels) {
    	StringBuilder sBuilder = new StringBuilder();
    	for(String item:labels) {
    		sBuilder.append(",");
    		sBuilder.append(item);
    	}
    	String log = sBuilder.toString();
        Logger.LOGD("UserLog saveActionDownloadTpl=" + log);
        if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatDownloadTplLine(curTime, log));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatDownloadTplLine(long curTime, String log) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(2)
                .append(log).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 3 with a fixed 0 field: time 1500 gives 1500,3,0;\n.
     */
    public synchronized void saveActionClear(long curTime) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatClearLine(curTime, "0"));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatClearLine(long curTime, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(3)
                .append(",").append(extra).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * 出现
     * @param curTime
     * @param tplID
     */

    public synchronized void saveActionAppear(long curTime, String tplID) {
    	// Code 4, a fixed 0, then the template id: 1500,4,0,t7;\n.
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatAppearLine(curTime, "0", tplID));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatAppearLine(long curTime, String extra, String tplID) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(4)
                .append(",").append(extra).append(",").append(tplID).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 5, a fixed 0, template id and tag: 1500,5,0,t7,btn;\n.
     */
    public synchronized void saveActionTouchEvent(long curTime, String tplID, String tag) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatTouchEventLine(curTime, "0", tplID, tag));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatTouchEventLine(long curTime, String extra, String Value, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(5)
                .append(",").append(extra).append(",").append(Value).append(",").append(tag).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 6, a fixed 0, then the theme: 1500,6,0,spring;\n.
     */
    public synchronized void saveActionDiscoveryTheme(long curTime, String discoverTheme) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatDiscoveryThemeLine(curTime, "0", discoverTheme));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatDiscoveryThemeLine(long curTime, String extra, String discoverTheme) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(6)
                .append(",").append(extra).append(",").append(discoverTheme).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 7 with the four strings in argument order: 1500,7,click,t7,s1,done;\n.
     */
    public synchronized void saveActionShare(long curTime, String clickType, String tplID, String shareID, String action) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatShareLine(curTime, clickType, tplID, shareID, action));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatShareLine(long curTime, String clickType, String tplID, String shareID, String action) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(7)
                .append(",").append(clickType).append(",").append(tplID).append(",").append(shareID).append(",").append(action).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 8; cameraType is written as a decimal int, so 1 and "t7" give 1500,8,1,t7;\n.
     */
    public synchronized void saveActionRecord(long curTime, int cameraType, String tplID) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatRecordLine(curTime, cameraType, tplID));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatRecordLine(long curTime, int cameraType, String tplID) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(8)
                .append(",").append(cameraType).append(",").append(tplID).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 9 with firstCode as a decimal int, then the URL as given.
     */
    public synchronized void saveActionH5(long curTime, int firstCode, String h5Url) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatH5Line(curTime, firstCode, h5Url));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatH5Line(long curTime, int firstCode, String h5Url) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(9)
                .append(",").append(firstCode).append(",").append(h5Url).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Code 10, a fixed 0, the type and the template id: 1500,10,0,list,t7;\n.
     */
    public synchronized void saveActionPage(long curTime, String Type, String tplID) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatPageLine(curTime, "0", Type, tplID));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatPageLine(long curTime, String extra, String Type, String tplID) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(10)
                .append(",").append(extra).append(",").append(Type).append(",").append(tplID).append(";").append("\n");
        return sb.toString();
    }
    
    
    /**
     * Code 11 with class and method names: 1500,11,Main,onCreate;\n.
     */
    public synchronized void saveCrashLog(long curTime, String Class, String Method) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write(formatCrashLine(curTime, Class, Method));
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    private String formatCrashLine(long curTime, String Class, String Method) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + curTime).append(",").append(11)
                .append(",").append(Class).append(",").append(Method).append(";").append("\n");
        return sb.toString();
    }
    
    /**
     * Unlike the other records this has no type code: time 1500 gives AppLaunch:1500;\n.
     */
    public synchronized void saveActionAppLaunch(long curTime) {
    	if(ISARSdCardUtil.checkSdCardExist()) {
	        try {
				if(null != mFileWriter) {
					mFileWriter.write("AppLaunch:"+String.valueOf(curTime)+";"+"\n");
					mFileWriter.flush();
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    
    /**
     * Closes and clears the shared writer, so later saves skip writing. The instance remains, and
     * getInstance keeps returning it without reopening the file.
     */
    public void releaseUserLog() {
    	try {
			if(null != mFileWriter) {
				mFileWriter.close();
				mFileWriter = null;
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Appends log as given, with no time or terminator added, to error_log.txt inside filePath.
     */
    public synchronized void saveScanErrorLog(String filePath, String log) {
        if(ISARSdCardUtil.checkSdCardExist()) {
        	File file = new File(filePath + "/error_log.txt");
            if(!file.exists()) {
            	Logger.LOGE("UserLog log file is not exist");
            } 
            try {
				// Uses its own writer, so action records keep going to the behaviour log.
				FileWriter errorWriter = new FileWriter(file, true);
				try {
					errorWriter.write(log);
					errorWriter.flush();
				} finally {
					// Closing in finally releases the file handle even when the write fails.
					errorWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Passes filePath to ISARFilesUtil.deleteAllFiles only if it exists; otherwise it just logs.
     */
    public synchronized void deleteAllScanErrorLog(String filePath) {
    	File file = new File(filePath);
    	if(!file.exists()) {
    		Logger.LOGE("UserLog log file is not exist");
    	} else {
    		ISARFilesUtil.deleteAllFiles(file);
    	}
    }
    
    /**
     * Loaded at 10000 and called at 11500 gives 1500. A clock set back before the load time would
     * give a negative value, which is clamped to 0.
     */
    public long getCurTime() {
        long cur = System.currentTimeMillis() - startTime;
        if(cur <= 0) {
            cur = 0;
        }
        return cur;
    }
}
