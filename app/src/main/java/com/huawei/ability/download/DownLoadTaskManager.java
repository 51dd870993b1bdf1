/*
 * A single shared manager for normal downloads, created when the class loads. The getInstance that
 * takes a listener replaces any listener set before. The table name matches
 * DownLoadTaskInfo.getKey for normal downloads.
 */
package com.huawei.ability.download;

public final class DownLoadTaskManager extends DownLoadTaskBase
{
    private static DownLoadTaskManager instance = new DownLoadTaskManager();
    
    private DownLoadTaskManager()
    {
    }
    
    public static DownLoadTaskManager getInstance()
    {
        return instance;
    }
    
    public static DownLoadTaskManager getInstance(
        DownLoadManagerListener listener)
    {
        if (instance != null)
        {
            instance.listener = listener;
        }
        
        return instance;
    }
    
    public String getTableName()
    {
        return "DownLoadTaskTable";
    }
    
    public String getTAG()
    {
        return "DownLoadTaskManager";
    }
    
}
