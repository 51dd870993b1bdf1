/*
 * Keeps the download tasks of one account in six vectors, one per numeric state, and writes every
 * change of a task to the record store through StorageHandler. init builds the vectors and refills
 * them from the stored records of the account, so it must run before tasks are added. The
 * addDownLoadTask calls then reject the task, park it as a timer task, queue it, or start a
 * DownLoadThread for it. The thread reports back through onDownFinished, which moves the task to
 * the finished or failed vector. Only one thread runs at a time, and every path that frees that
 * slot pulls the head of the wait queue through startOneWaitTask. A download-and-play request
 * travels through static DataHandler fields.
 */
package com.huawei.ability.download;

import com.huawei.ability.config.DataHandler;
import com.huawei.ability.filemanager.FileBrowserManager;
import com.huawei.ability.rms.StorageHandler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Subclasses supply the record-store table that init reads and a tag string; everything else is
 * shared here.
 */
public abstract class DownLoadTaskBase implements DownLoadThreadListener, HttpListener
{
    /**
     * Limit checked by isMaxNum over the running, paused, waiting, timer and failed tasks;
     * finished tasks never count toward it.
     */
    public static final int MAXNUMDOWN = 15;
    public static final int MAXNUMTHREADS = 1;
    /**
     * Each addDownLoadTask call returns a Vector whose element 0 is one of these code strings and
     * whose element 1 is the task info.
     */
    public static final String DOWNLOAD_CODE_SUCC = "0";
    public static final String DOWNLOAD_CODE_TASK_EXIST = "1";
    public static final String DOWNLOAD_CODE_MAX_NUM = "2";
    /**
     * Codes 3, 4 and 5 all mean the task was queued behind a running download: 3 when no play was
     * requested, 4 for a new task with play requested, 5 for a resumed one with play requested.
     */
    public static final String DOWNLOAD_CODE_WAITED_3 = "3";
    public static final String DOWNLOAD_CODE_WAITED_4 = "4";
    public static final String DOWNLOAD_CODE_WAITED_5 = "5";
    /**
     * Code 6 means the file is already on local storage; code 7 is the same result for a timer
     * request. In both cases the task is neither run nor stored.
     */
    public static final String DOWNLOAD_CODE_FILE_EXIST = "6";
    public static final String DOWNLOAD_CODE_TIMER_FILE_EXIST = "7";
    public static final String DOWNLOAD_CODE_URL_ERROR = "8";
    public static final String DOWNLOAD_CODE_URL_INVALID = "9";
    public static final String DOWNLOAD_CODE_STORAGE_ERROR = "10";
    /**
     * Stays as the result when a task passes the checks but isReadyRunTask finds no usable folder,
     * drive or free space, so the task goes to the failed vector.
     */
    public static final String DOWNLOAD_CODE_FAIL = "-1";
    protected DownLoadManagerListener listener;
    /**
     * Unlike the other vectors, this one holds DownLoadThread objects, and the task info is
     * reached through getTaskInfo.
     */
    protected Vector threadVector;
    protected Vector waitVector;
    protected Vector pauseVector;
    protected Vector failedVector;
    protected Vector timerVector;
    protected Vector finishVector;
    /**
     * Created once, either in init when timer tasks were restored or on the first addTimerTask
     * call.
     */
    protected WatchTask watchTask;
    /**
     * Static, so one counter serves every instance; init raises it to the highest stored id so
     * that new ids follow the stored ones.
     */
    protected static int nextTaskID;
    /**
     * One-shot flag: addDownLoadPlayTask sets it, and the next start or queueing of a task, or
     * recoverAllData, clears it.
     */
    private boolean isDownAndPlay = false;
    private boolean isProcess = false;
    /**
     * Reset to true at the end of every private addDownLoadTask call, so
     * setNeedCheckLocalExistFile(false) affects only the next add.
     */
    private boolean isNeedCheckLocalExistFile = true;
    /**
     * Read only by isMaxDownLoadThread; starting a task is gated by a running count of one
     * instead.
     */
    public int maxThreads = 4;
    /**
     * One-shot flag set by addTimerTask, cleared when the timer task is parked or by
     * recoverAllData.
     */
    private boolean isTimer = false;
    protected String mAccount;
    private String url;                  //重新下载的url
    private String fileUrl;
    
    
    public abstract String getTableName();
    public abstract String getTAG();
    
    public void init(String account)
    {
        // Tasks stored under other accounts are skipped below, so this value decides which records
        // come back.
        mAccount = account;
        threadVector = new Vector();
        waitVector = new Vector();
        pauseVector = new Vector();
        failedVector = new Vector();
        timerVector = new Vector();
        finishVector = new Vector();
        
        try
        {
            Vector temp;
            
            // The store yields serialized records as byte arrays, each turned back into a
            // DownLoadTaskInfo below.
            temp = StorageHandler.load(getTableName());
            if ((temp != null) && (!temp.isEmpty()))
            {
                for (int i = 0; i < temp.size(); i++)
                {
                    DownLoadTaskInfo tempTask = DownLoadTaskInfo.deserialize((byte[]) temp.elementAt(i));
                    
                    if (!tempTask.account.equals(mAccount))
                    {
                        continue;
                    }
                    
                    // Without this, a new task could receive an id already held by a restored one.
                    if (tempTask.taskID > nextTaskID)
                    {
                        nextTaskID = tempTask.taskID;
                    }
                    
                    // State values other than 1 to 6 match no case, so such records are left out
                    // of every vector.
                    switch (tempTask.state)
                    {
                    
                        // A thread does not survive a restart, so a task saved as running comes
                        // back paused with restart level 2, which startAllTask resumes before
                        // level 1 tasks.
                        case 1:
                            tempTask.reStartLevel = 2;
                            tempTask.state = 2;
                            pauseVector.addElement(tempTask);
                            break;
                        case 2:
                            tempTask.state = 2;
                            pauseVector.addElement(tempTask);
                            break;
                        case 3:
                            failedVector.addElement(tempTask);
                            break;
                        case 4:
                            timerVector.addElement(tempTask);
                            break;
                        case 5:
                            waitVector.addElement(tempTask);
                            break;
                        case 6:
                            finishVector.addElement(tempTask);
                            
                            break;
                    }
                }
                
                // The watch task is needed only when restored timer tasks exist.
                if (!timerVector.isEmpty())
                {
                    watchTask = new WatchTask(this);
                    watchTask.start();
                }
            }
            
        }
        catch (Exception e)
        {
        }
        
    }
    
    
    public Vector addDownLoadPlayTask(final String url, final String fileURL)
    {
        // The flag is read inside addDownLoadTask; if the task is rejected as a duplicate or over
        // the limit, recoverAllData clears it again.
        isDownAndPlay = true;
        return addDownLoadTask(url, fileURL);
    }
    
    public Vector addDownLoadTask(final DownLoadTaskInfo info)
    {
        // The task is taken out of the vector for its current state before re-adding, so it is not
        // listed twice; its own non-zero taskID makes it count as a resumed task.
        Vector vector = getVector(info.state);
        
        if (vector != null)
        {
            vector.removeElement(info);
        }
        return addDownLoadTask(info, info.url, info.fileUrl, info.taskID);
    }
    
    public void setNeedCheckLocalExistFile(boolean isNeed)
    {
        // Lets the next add skip the check for an already downloaded local file; see the reset at
        // the end of addDownLoadTask.
        isNeedCheckLocalExistFile = isNeed;
    }
    
    
    private Vector addDownLoadTask(DownLoadTaskInfo info, String url, String fileURL, int taskID)
    {
        synchronized (this)
        {
            // Filled at the end as [result code, task info] whichever branch was taken.
            Vector vector = new Vector();
            boolean isNew;
            
            String retCode = DOWNLOAD_CODE_FAIL;
            
            // A taskID of 0 marks a new task; only new tasks go through the duplicate, limit and
            // local-file checks, so a resumed task skips all three.
            if (taskID == 0)
            {
                isNew = true;
                info.taskID = generateTaskID();
                // the task belongs to the account, so that init(account) restores it
                info.account = mAccount;
            }
            else
            {
                isNew = false;
                info.taskID = taskID;
            }
            
            info.url = url;
            info.fileUrl = fileURL;
            // The file name becomes showName, the key used by the duplicate check and by the
            // temp-file path in isReadyRunTask.
            info.showName = FileBrowserManager.getFileName(fileURL);
            
            if (isNew && isAlreadyExist(info.showName))
            {
                // Rejected adds clear the pending play and timer flags so they do not carry over
                // to the next add.
                recoverAllData();
                retCode = DOWNLOAD_CODE_TASK_EXIST;
            }
            else if (isNew && isMaxNum())
            {
                // With 15 non-finished tasks already held, the 16th new task is refused here with
                // code 2.
                recoverAllData();
                retCode = DOWNLOAD_CODE_MAX_NUM;
            }
            else if (isNew && isNeedCheckLocalExistFile && FileBrowserManager.isFileHaveDownLoaded(info.showName, url))
            {
                retCode = DOWNLOAD_CODE_FILE_EXIST; //已经下载完成
                
                if (isTimer)
                {
                    retCode = DOWNLOAD_CODE_TIMER_FILE_EXIST;
                }
                
                // Kept so that reDownload can add the same url and path again later.
                this.url = info.url;
                this.fileUrl = info.fileUrl;
            }
            else
            {
                if (isNew && isTimer)
                {
                    // A new timer task is only parked with state 4 and no thread; timerTaskGo
                    // starts it later.
                    info.state = 4;
                    timerVector.addElement(info);
                    isTimer = false;
                    retCode = DOWNLOAD_CODE_SUCC;
                }
                else
                {
                    if (isDownAndPlay)
                    {
                        // These static fields carry the play request to code outside this class,
                        // keyed by the task id.
                        DataHandler.isNeedPlay = true;
                        DataHandler.playInfo = info;
                        DataHandler.downAndPlayTaskID = info.taskID;
                        isDownAndPlay = false;
                    }
                    
                    // One running thread fills the slot, so any other task is queued at the end of
                    // waitVector with its start time and size reset.
                    if (threadVector.size() >= 1)
                    {
                        info.state = 5;
                        info.startTime = 0;
                        info.size = 0;
                        waitVector.addElement(info);
                        
                        if (DataHandler.isNeedPlay)
                        {
                            // Example: one download running and play requested; a new task gets
                            // code 4, a task resumed from pause gets code 5.
                            retCode = isNew ? DOWNLOAD_CODE_WAITED_4 : DOWNLOAD_CODE_WAITED_5;
                        }
                        else
                        {
                            retCode = DOWNLOAD_CODE_WAITED_3;
                        }
                        
                        // A queued task cannot play now, so the shared play request is dropped.
                        recoverAllData();
                        
                    }
                    else
                    {
                        // isReadyRunTask may reset the progress or move fileUrl to the default
                        // download path before the thread starts.
                        if (isReadyRunTask(info))
                        {
                            info.state = 1;
                            info.startTime = System.currentTimeMillis();
                            Thread thread = new DownLoadThread(info, this, true);
                            // listed before it starts, so that a quick finish finds it
                            threadVector.addElement(thread);
                            thread.start();
                            
                            if (listener != null)
                            {
                                if (isNew)
                                {
                                    // Listeners can tell a fresh start from a resume by which call
                                    // they receive.
                                    listener.onStart(info);
                                }
                                else
                                {
                                    listener.onContinue(info, true);
                                }
                            }
                            retCode = DOWNLOAD_CODE_SUCC;
                        }
                        else
                        {
                            // The slot is still free here, so the head of the wait queue is tried
                            // next; if it also fails, the same step repeats down the queue, and
                            // each pass takes one task out of waitVector.
                            info.state = 3;
                            failedVector.addElement(info);
                            
                            recoverAllData();
                            startOneWaitTask();
                        }
                    }
                }
                // Reached for parked, queued, started and failed tasks; the rejection branches and
                // the existing-file branch store nothing.
                updateRMS(false, info);
            }
            isNeedCheckLocalExistFile = true;
            vector.addElement(retCode);
            vector.addElement(info);
            
            return vector;
        }
    }
    
    private void recoverAllData()
    {
        // Clears the shared play request and both one-shot flags together, so no later add picks
        // up a stale request.
        DataHandler.isNeedPlay = false;
        DataHandler.playInfo = null;
        DataHandler.downAndPlayTaskID = -1;
        isDownAndPlay = false;
        isTimer = false;
    }
    
    public Vector reDownload()
    {
        // Repeats the add for the url and path kept by the last existing-file result; it is a new
        // task, so the local-file check runs again unless it was switched off just before.
        return addDownLoadTask(url, fileUrl);
    }
    
    public Vector addDownLoadTask(final String url, final String fileURL)
    {
        // a new task: a new info, and id 0 so that it counts as new and gets its id there
        return addDownLoadTask(new DownLoadTaskInfo(), url, fileURL, 0);
    }
    
    //timer task
    public Vector addTimerTask(final String url, final String fileurl)
    {
        // The flag must be set before the add, which reads it to park the task instead of starting
        // it; the watch task is started at most once.
        isTimer = true;
        if (watchTask == null)
        {
            watchTask = new WatchTask(this);
            watchTask.start();
        }
        return addDownLoadTask(new DownLoadTaskInfo(), url, fileurl, 0);
    }
    
    protected void timerTaskGo()
    {
        // Returns at once before init has run or when no timer task is parked.
        if ((timerVector == null) || timerVector.isEmpty())
        {
            return;
        }
        
        // The loop ends because each addDownLoadTask(info) call takes the state 4 task out of
        // timerVector before it is started, queued or failed.
        while (timerVector.size() > 0)
        {
            DownLoadTaskInfo info = (DownLoadTaskInfo) timerVector.elementAt(0);
            addDownLoadTask(info);
        }
    }
    
    public void cancelTask(DownLoadTaskInfo task)
    {
        if (task == null)
        {
            return;
        }
        
        // A notify URI, if present, is sent the text 902 over an HttpThread before the task is
        // cancelled.
        String uri = task.notifyURI;
        
        if ((uri != null) && !uri.equals(""))
        {
            // A URI of only whitespace returns here, so the task is then neither cancelled nor
            // reported.
            if (uri.trim().length() == 0)
            {
                return;
            }
            
            StringBuffer buffer = new StringBuffer();
            
            buffer.append("902");
            
            HttpThread httpThread = new HttpThread(uri, this, buffer.toString());
            httpThread.start();
        }
        
        // The listener receives the outcome from startCancelTask: the thread's result for a
        // running task, true otherwise.
        boolean mark = startCancelTask(task);
        
        if (listener != null)
        {
            listener.onCancel(task, mark);
        }
    }
    
    public void clearCache()
    {
        // getAllTask returns a new Vector, so startCancelTask can remove tasks from the state
        // vectors while this loop walks the copy.
        Vector list = getAllTask();
        
        if ((list == null) || (list.size() == 0))
        {
            return;
        }
        for (int i = 0; i < list.size(); i++)
        {
            DownLoadTaskInfo task = (DownLoadTaskInfo) list.elementAt(i);
            
            // Each task, finished ones included, loses its temp file and its stored record; no
            // notify request is sent and the listener is not called.
            startCancelTask(task);
        }
    }
    
    public boolean isMaxDownThread()
    {
        // True as soon as one thread runs, matching the one-slot rule in addDownLoadTask.
        return threadVector.size() >= 1 ? true : false;
    }
    
    public boolean isMaxNum()
    {
        // Example: 1 running, 5 paused, 4 waiting, 2 timer and 3 failed make 15, the limit, so a
        // new task is refused.
        int n = (threadVector.size() + pauseVector.size() + waitVector.size() + timerVector.size() + failedVector.size());
        
        return n >= MAXNUMDOWN ? true : false;
        
    }
    
    private boolean startCancelTask(DownLoadTaskInfo task)
    {
        boolean mark;
        
        // A running task has no info in a state vector; its thread is stopped and dropped, which
        // frees the slot for the next waiting task.
        if (task.state == 1)
        {
            DownLoadThread thread = getDownLoadThread(task.taskID);
            
            mark = thread.cancelTask();
            threadVector.removeElement(thread);
            
            if (!isMaxDownThread())
            {
                startOneWaitTask();
            }
        }
        else
        {
            // Any other task is removed from the vector of its state.
            getVector(task.state).removeElement(task);
            mark = true;
        }
        
        try
        {
            // playUrl names the partly written file; it is deleted if present, and an IOException
            // here still lets the stored record be removed below.
            if ((task.playUrl != null) && !task.playUrl.trim().equals(""))
            {
                FileConnection fc = (FileConnection) Connector.open(task.playUrl, Connector.READ_WRITE);
                
                if (fc.exists())
                {
                    fc.delete();
                }
            }
        }
        catch (IOException e)
        {
        }
        
        updateRMS(true, task);
        
        return mark;
        
    }
    
    public void setListener(DownLoadManagerListener downLoadManagerListener)
    {
        listener = downLoadManagerListener;
        
    }
    
    public Vector getAllTask()
    {
        // Returns null only when these three vectors are all unset, which is the case before init.
        if ((threadVector == null) && (pauseVector == null) && (failedVector == null))
        {
            return null;
        }
        
        // Result order is paused, failed, timer, waiting, finished, then running; running entries
        // are given as the thread's task info.
        Vector result = new Vector();
        
        if (pauseVector != null)
        {
            for (int i = 0; i < pauseVector.size(); i++)
            {
                result.addElement(pauseVector.elementAt(i));
            }
        }
        
        if (failedVector != null)
        {
            for (int i = 0; i < failedVector.size(); i++)
            {
                result.addElement(failedVector.elementAt(i));
            }
        }
        
        if (timerVector != null)
        {
            for (int i = 0; i < timerVector.size(); i++)
            {
                result.addElement(timerVector.elementAt(i));
            }
        }
        
        if (waitVector != null)
        {
            for (int i = 0; i < waitVector.size(); i++)
            {
                result.addElement(waitVector.elementAt(i));
            }
        }
        
        if (finishVector != null)
        {
            for (int i = 0; i < finishVector.size(); i++)
            {
                result.addElement(finishVector.elementAt(i));
            }
        }
        
        if (threadVector != null)
        {
            for (int i = 0; i < threadVector.size(); i++)
            {
                DownLoadThread thread = (DownLoadThread) threadVector.elementAt(i);
                
                result.addElement(thread.getTaskInfo());
            }
        }
        
        return result;
    }
    
    
    public DownLoadTaskInfo getTaskByTaskID(int taskID, int type)
    {
        DownLoadTaskInfo taskInfo = null;
        
        // The type is the task's state number; 6 and any other value match no case and give null.
        switch (type)
        {
            case 1:
                taskInfo = getDownLoadThread(taskID).getTaskInfo();
                break;
            case 3:
                taskInfo = getFailedTask(taskID);
                break;
            
            case 4:
                taskInfo = getTimerTask(taskID);
                break;
            
            case 5:
                taskInfo = getWaitTask(taskID);
                break;
            
            case 2:
                taskInfo = getPauseTask(taskID);
                break;
        }
        
        return taskInfo;
    }
    
    private DownLoadTaskInfo getPauseTask(int taskID)
    {
        // All finders lock the same monitor as addDownLoadTask, so they do not see a half-finished
        // add.
        synchronized (this)
        {
            if (pauseVector != null)
            {
                DownLoadTaskInfo taskInfo;
                
                for (int i = 0; i < pauseVector.size(); i++)
                {
                    if (taskID == ((DownLoadTaskInfo) pauseVector.elementAt(i)).taskID)
                    {
                        taskInfo = (DownLoadTaskInfo) pauseVector.elementAt(i);
                        return taskInfo;
                    }
                }
                return null;
            }
            else
            {
                return null;
            }
        }
        
    }
    
    private DownLoadTaskInfo getFailedTask(int taskID)
    {
        synchronized (this)
        {
            DownLoadTaskInfo returnTask = null;
            
            if ((failedVector == null) || failedVector.isEmpty())
            {
                return returnTask;
            }
            
            for (int i = 0; i < failedVector.size(); i++)
            {
                if (taskID == ((DownLoadTaskInfo) failedVector.elementAt(i)).taskID)
                {
                    returnTask = (DownLoadTaskInfo) failedVector.elementAt(i);
                    break;
                }
            }
            
            return returnTask;
        }
        
    }
    
    private DownLoadTaskInfo getTimerTask(int taskID)
    {
        synchronized (this)
        {
            DownLoadTaskInfo returnTask = null;
            
            if ((timerVector == null) || timerVector.isEmpty())
            {
                return returnTask;
            }
            
            for (int i = 0; i < timerVector.size(); i++)
            {
                if (taskID == ((DownLoadTaskInfo) timerVector.elementAt(i)).taskID)
                {
                    returnTask = (DownLoadTaskInfo) timerVector.elementAt(i);
                    break;
                }
            }
            
            return returnTask;
        }
        
    }
    
    private DownLoadTaskInfo getWaitTask(int taskID)
    {
        synchronized (this)
        {
            if (waitVector != null)
            {
                
                for (int i = 0; i < waitVector.size(); i++)
                {
                    if (taskID == ((DownLoadTaskInfo) waitVector.elementAt(i)).taskID)
                    {
                        return (DownLoadTaskInfo) waitVector.elementAt(i);
                    }
                }
                return null;
            }
            else
            {
                return null;
            }
        }
    }
    
    private DownLoadTaskInfo getOneWaitTask()
    {
        if ((waitVector == null) || waitVector.isEmpty())
        {
            return null;
        }
        else
        {
            // Gives the head of the queue without removing it; addDownLoadTask(info) removes it
            // when the task is re-added, so waiting tasks start in the order they were queued.
            return (DownLoadTaskInfo) waitVector.elementAt(0);
        }
        
    }
    
    public Vector getFinishTask()
    {
        // The live vector itself, not a copy, so changes made through it are not written to the
        // store.
        return finishVector;
    }
    
    public DownLoadTaskInfo getFinishTask(String url)
    {
        Enumeration e = finishVector.elements();
        
        while (e.hasMoreElements())
        {
            DownLoadTaskInfo info = (DownLoadTaskInfo) e.nextElement();
            
            // Matches on finishUrl, not on the download url or the local path.
            if (info.finishUrl.equals(url))
            {
                return info;
            }
        }
        return null;
    }
    
    public void removeFinishTask(DownLoadTaskInfo task)
    {
        // Unlike startCancelTask, the downloaded file is left in place; only the list entry and
        // the stored record go.
        finishVector.removeElement(task);
        updateRMS(true, task);
    }
    
    /**
     * Writes running and waiting tasks to the store as paused; the in-memory vectors are left as
     * they are, so the paused state shows up on the next init.
     */
    public void saveTask()
    {
        DownLoadTaskInfo task;
        DownLoadThread thread;
        
        for (Enumeration e = threadVector.elements(); e.hasMoreElements();)
        {
            thread = (DownLoadThread) e.nextElement();
            task = thread.getTaskInfo();
            // The thread is stopped first, so the progress stored below is the progress at that
            // moment.
            thread.cancelTask();
            
            task.state = 2;
            // Level 2 marks a task that was running, level 1 one that was waiting; startAllTask
            // restarts level 2 tasks first.
            task.reStartLevel = 2;
            updateRMS(false, task);
        }
        
        for (Enumeration e = waitVector.elements(); e.hasMoreElements();)
        {
            task = (DownLoadTaskInfo) e.nextElement();
            
            task.state = 2;
            task.reStartLevel = 1;
            updateRMS(false, task);
        }
        
    }
    
    public void startAllTask()
    {
        
        // Nothing is restarted while DataHandler reports offline.
        if (DataHandler.isOnline)
        {
            DownLoadTaskInfo task;
            Vector pauseLevel2 = new Vector();
            Vector pauseLevel1 = new Vector();
            
            // Tasks are collected first because addDownLoadTask removes each one from pauseVector,
            // which would upset this enumeration.
            for (Enumeration e = pauseVector.elements(); e.hasMoreElements();)
            {
                task = (DownLoadTaskInfo) e.nextElement();
                
                if (task.reStartLevel == 1)
                {
                    pauseLevel1.addElement(task);
                }
                else if (task.reStartLevel == 2)
                {
                    pauseLevel2.addElement(task);
                    
                }
                
                // The level is cleared to -1 so that a task is restarted only once; tasks with any
                // other level stay paused.
                task.reStartLevel = -1;
            }
            
            for (Enumeration e = pauseLevel2.elements(); e.hasMoreElements();)
            {
                task = (DownLoadTaskInfo) e.nextElement();
                
                // The first task re-added takes the free slot and the rest are queued behind it,
                // in level order.
                addDownLoadTask(task);
            }
            
            for (Enumeration e = pauseLevel1.elements(); e.hasMoreElements();)
            {
                task = (DownLoadTaskInfo) e.nextElement();
                
                
                addDownLoadTask(task);
            }
            
        }
    }
    
    public Vector getThreadVector()
    {
        return threadVector;
    }
    
    /**
     * Linear search by task id; null when no running thread matches.
     */
    public DownLoadThread getDownLoadThread(int taskID)
    {
        DownLoadThread down = null;
        
        if (threadVector == null)
        {
            return null;
        }
        
        for (int i = 0; i < threadVector.size(); i++)
        {
            DownLoadThread temp = (DownLoadThread) threadVector.elementAt(i);
            
            if (taskID == temp.getTaskInfo().taskID)
            {
                down = (DownLoadThread) threadVector.elementAt(i);
                break;
            }
        }
        
        return down;
    }
    
    public Vector getVector(int type)
    {
        // Maps a state number to its vector: 1 running threads, 2 paused, 3 failed, 4 timer, 5
        // waiting, 6 finished; any other number gives null.
        Vector temp = null;
        
        switch (type)
        {
            case 1:
                temp = threadVector;
                break;
            case 3:
                temp = failedVector;
                
                break;
            
            case 4:
                temp = timerVector;
                
                break;
            
            case 5:
                temp = waitVector;
                break;
            
            case 2:
                temp = pauseVector;
                break;
            
            case 6:
                temp = finishVector;
                break;
        }
        
        return temp;
    }
    
    private int generateTaskID()
    {
        // Each new task advances the shared static counter by one, and the counter restarts from
        // zero when it reaches 9999.
        nextTaskID++;
        if (nextTaskID == 9999)
        {
            nextTaskID = 0;
        }
        return nextTaskID;
    }
    
    private boolean isAlreadyExist(String name)
    {
        // Duplicates are judged by showName, the file name, across every vector except the
        // finished one; a finished file is left to the local-file check instead.
        if ((threadVector != null) && !threadVector.isEmpty())
        {
            for (int i = 0; i < threadVector.size(); i++)
            {
                if (name.equals(((DownLoadThread) threadVector.elementAt(i)).getTaskInfo().showName))
                {
                    return true;
                }
            }
        }
        
        if ((pauseVector != null) && !pauseVector.isEmpty())
        {
            for (int i = 0; i < pauseVector.size(); i++)
            {
                if (((DownLoadTaskInfo) pauseVector.elementAt(i)).showName.equals(name))
                {
                    return true;
                }
            }
        }
        
        if ((timerVector != null) && !timerVector.isEmpty())
        {
            for (int i = 0; i < timerVector.size(); i++)
            {
                if (((DownLoadTaskInfo) timerVector.elementAt(i)).showName.equals(name))
                {
                    return true;
                }
            }
        }
        
        if ((waitVector != null) && !waitVector.isEmpty())
        {
            for (int i = 0; i < waitVector.size(); i++)
            {
                if (((DownLoadTaskInfo) waitVector.elementAt(i)).showName.equals(name))
                {
                    return true;
                }
            }
        }
        
        if ((failedVector != null) && !failedVector.isEmpty())
        {
            for (int i = 0; i < failedVector.size(); i++)
            {
                if (((DownLoadTaskInfo) failedVector.elementAt(i)).showName.equals(name))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private boolean isReadyRunTask(DownLoadTaskInfo task)
    {
        // Three cases follow: the target folder exists, only the drive exists, or the drive is
        // missing.
        String pathString = FileBrowserManager.getFatherPath(task.fileUrl);
        
        if (FileBrowserManager.isFileExist(pathString))
        {
            StringBuffer buffer = new StringBuffer();
            
            buffer.append(pathString).append(DataHandler.tempPrefix).append(task.showName);
            
            // The thread drops the MIME suffix from the temp file's name; playUrl holds the name
            // it wrote
            if (!FileBrowserManager.isFileExist(task.playUrl.length() > 0 ? task.playUrl : buffer.toString()))
            {
                // No temp file means nothing to resume, so the download restarts at zero.
                task.downloadSize = 0;
                task.percent = 0;
            }
            
            // Only the bytes still missing are needed: size 1000 with 400 downloaded asks for 600
            // free.
            if (FileBrowserManager.isHaveFreeMemory(task.fileUrl, task.size - task.downloadSize))
            {
                task.hasFreeStorage = true;
                
                return true;
            }
            else
            {
                task.hasFreeStorage = false;
            }
        }
        else
        {
            if (FileBrowserManager.isDriverExist(task.fileUrl))
            {
                // Without the folder no partial file can exist, so progress is reset and the full
                // size is checked.
                task.downloadSize = 0;
                task.percent = 0;
                
                if (FileBrowserManager.isHaveFreeMemory(task.fileUrl, task.size - task.downloadSize))
                {
                    task.hasFreeStorage = true;
                    
                    return true;
                }
                else
                {
                    task.hasFreeStorage = false;
                }
            }
            else if (!FileBrowserManager.isDriverExist(DataHandler.downloadPath))
            {
                // Neither the task's drive nor the default download drive exists, so the task is
                // marked as failed for the card.
                task.isFailedForCard = true;
                return false;
                
            }
            else
            {
                // the task moves to the default drive, so the space is checked there
                if (FileBrowserManager.isHaveFreeMemory(DataHandler.downloadPath, task.size - task.downloadSize))
                {
                    task.hasFreeStorage = true;
                    task.downloadSize = 0;
                    task.percent = 0;
                    // The new path is the default download path plus the file name, so later
                    // resumes use that location.
                    task.fileUrl = (new StringBuffer()).append(DataHandler.downloadPath).append(task.showName).toString();
                    
                    return true;
                }
                else
                {
                    task.hasFreeStorage = false;
                }
                
            }
        }
        return false;
    }
    
    private void finishRing()
    {
        // Plays the bundled completion sound on its own thread so the finish callback is not held
        // up; a playback error is ignored and the player is closed in finally.
        new Thread(new Runnable() {
            public void run()
            {
                Player player = null;
                try
                {
                    player = Manager.createPlayer(getClass().getResourceAsStream("/resource/download-complete.mid"), "audio/midi");
                    player.realize();
                    player.start();
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if (player != null)
                    {
                        player.close();
                    }
                }
                
            }
        }).start();
    }
    
    //download callback
    public void onDownFinished(boolean success, String failReason, int taskID, byte[] data)
    {
        // A finish for a task with no matching thread skips the state change, but the check below
        // still starts a waiting task if the slot is free.
        DownLoadThread thread = getDownLoadThread(taskID);
        
        if (thread != null)
        {
            DownLoadTaskInfo task = thread.getTaskInfo();
            
            task.canControl = true;
            
            // Removing the thread first frees the slot before the next waiting task is tried at
            // the end.
            threadVector.removeElement(thread);
            
            if (!success)
            {
                task.state = 3;
                // A failed task can no longer be played, so the shared play info is dropped.
                DataHandler.playInfo = null;
                failedVector.addElement(task);
                
                updateRMS(false, task);
            }
            else
            {
                task.state = 6;
                finishVector.addElement(task);
                updateRMS(false, task);
                
                // The sound plays only on success.
                finishRing();
            }
            
            if (listener != null)
            {
                listener.onFinish(thread.getTaskInfo(), failReason, success);
            }
        }
        
        // Starts the next waiting task whenever no thread is left running.
        if (threadVector.size() < 1)
        {
            startOneWaitTask();
        }
        
    }
    
    public void onDownError(DownLoadTaskInfo task, int errorCode)
    {
    }
    
    public void onProcess(DownLoadTaskInfo task)
    {
        if (listener != null)
        {
            // Passes the progress fields of the task info on to the listener as they are.
            listener.onProcess(task, task.percent, task.usedTime);
        }
    }
    
    public void onProgress(int percent)
    {
    }
    
    public void onError(int errorCode, String errorMessage)
    {
    }
    
    public void onSetSize(int size)
    {
        
    }
    
    public void onFinish(byte[] data, int returnID)
    {
    }
    
    private void startOneWaitTask()
    {
        // The head waiting task is re-added: with the slot free it starts; with the slot still
        // taken it is taken out and queued again at the end of waitVector.
        DownLoadTaskInfo task = getOneWaitTask();
        
        if (task != null)
        {
            addDownLoadTask(task);
        }
    }
    
    public int quitTask(DownLoadTaskInfo task)
    {
        // Like pauseTask, but stopping a running task does not start the next waiting one.
        if (task.state == 1)
        {
            DownLoadThread thread = getDownLoadThread(task.taskID);
            
            thread.cancelTask();
            threadVector.removeElement(thread);
            task.canControl = true;
        }
        else if (task.state == 5)
        {
            waitVector.removeElement(task);
        }
        else if (task.state == 4)
        {
            timerVector.removeElement(task);
        }
        else if ((task.state == 2) || (task.state == 3) || (task.state == 6))
        {
            // Tasks already paused, failed or finished give -1 and stay as they are; any other
            // state value falls through and is paused.
            return -1;
        }
        
        // Running, waiting and timer tasks all end up paused, are reported through onStop and are
        // stored.
        task.state = 2;
        pauseVector.addElement(task);
        
        if (listener != null)
        {
            listener.onStop(task, true);
        }
        
        updateRMS(false, task);
        
        return 0;
    }
    
    public int pauseTask(DownLoadTaskInfo task)
    {
        // Stops and drops the thread, then fills the freed slot from the wait queue, unlike
        // quitTask.
        if (task.state == 1)
        {
            DownLoadThread thread = getDownLoadThread(task.taskID);
            
            thread.cancelTask();
            threadVector.removeElement(thread);
            task.canControl = true;
            
            if (!isMaxDownThread())
            {
                startOneWaitTask();
            }
        }
        else if (task.state == 5)
        {
            waitVector.removeElement(task);
        }
        else if (task.state == 4)
        {
            timerVector.removeElement(task);
        }
        else if ((task.state == 2) || (task.state == 3) || (task.state == 6))
        {
            return -1;
        }
        
        // Returns 0 once the task is in pauseVector and its paused state has been stored.
        task.state = 2;
        pauseVector.addElement(task);
        
        if (listener != null)
        {
            listener.onStop(task, true);
        }
        
        updateRMS(false, task);
        
        return 0;
    }
    
    
    /**
     * 更新RMS，如果isDelete为true，则从RMS中删除这条数据
     */
    public synchronized boolean updateRMS(boolean isDelete, DownLoadTaskInfo task)
    {
        // Stays false only for a null task; a delete reports true without checking the store, and
        // an update reports what storeOrUpdate returns.
        boolean isOk = false;
        
        if (task == null)
        {
            return isOk;
        }
        
        if (isDelete)
        {
            // The record is found by the task's key together with its sid.
            StorageHandler.deleteRecordStore(task.getKey(), task.sid);
            isOk = true;
        }
        else
        {
            isOk = StorageHandler.storeOrUpdate(task);
        }
        
        
        return isOk;
    }
    
    public boolean isMaxDownLoadThread()
    {
        // True when threadVector exists and holds at least maxThreads - 1 threads: with maxThreads
        // 4, three or more.
        return (threadVector == null) || (threadVector.size() < (maxThreads - 1)) ? false : true;
        
    }
    
    public boolean isHaveFreeMemory(String url, int taskID, long size)
    {
        // Adds up the space that running downloads still need, not counting what the given task
        // has already written.
        long total = 0;
        
        if ((threadVector != null) && !threadVector.isEmpty())
        {
            DownLoadThread thread;
            DownLoadTaskInfo task;
            
            for (int i = 0; i < threadVector.size(); i++)
            {
                thread = (DownLoadThread) threadVector.elementAt(i);
                task = thread.getTaskInfo();
                
                if (taskID != task.taskID)
                {
                    // Each other running task needs its remaining bytes, for example size 1000
                    // with 300 done adds 700.
                    total += (task.size - task.downloadSize);
                }
                else
                {
                    // For the given task only the bytes already written are taken off, so with 200
                    // written and a size argument of 500 the example above checks 700 - 200 + 500
                    // = 1000 bytes.
                    total -= task.downloadSize;
                }
                
            }
        }
        
        total += size;
        
        // The total is checked on the storage that holds url.
        return FileBrowserManager.isHaveFreeMemory(url, total);
    }
    
    public static void downLoadWaitTask()
    {
        
    }
    
}
