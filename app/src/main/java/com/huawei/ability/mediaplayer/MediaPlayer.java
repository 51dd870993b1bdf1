/*
 * Wraps a JSR-135 (javax.microedition.media) Player for one track and reports what happens to a
 * MediaPlayerListener. initAndStart hands run to a new thread, which goes through prepare,
 * createPlayer and createPlayerSuccess to create, realize, prefetch and start the player. That
 * path also applies the shared volume and startTime and launches a thread that reports progress
 * every 800 ms. Player events come back through playerUpdate, which maps them onto playState and
 * forwards them to the listener. playState is shared by caller, loader, progress and event threads
 * through synchronized getState and setState. The CLOSED state set by closePlayer ends the
 * progress loop.
 */
package com.huawei.ability.mediaplayer;

import com.huawei.ability.model.MusicInfoBase;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MediaPlayer implements PlayerListener, Runnable
{
    /**
     * Returned by setVolume and getVolume when the player offers no VolumeControl.
     */
    private static final int DEFAULT_VOLUME = -1;
    
    /**
     * Static, so playerUpdate in every MediaPlayer instance takes the same lock and their event
     * handling never overlaps.
     */
    public static final Object PROGRESS_POST_LOCK = new Object();
    /**
     * 日志的类标识.
     */
    public static final String TAG = "MediaPlayer";
    
    /**
     * States are compared by number. getDuration treats only INITING as not started, and
     * getMediaTime reports time only for PLAYING and PAUSED, so the order of these values matters.
     */
    public static final int PLAYER_INITING = 0;
    
    public static final int PLAYER_BUFFERRING = 1;
    
    public static final int PLAYER_STOPPED = 2;
    
    public static final int PLAYER_CLOSED = 3;
    
    public static final int PLAYER_PLAYING = 4;
    
    public static final int PLAYER_PAUSED = 5;
    
    /**
     * Volume Control for player.
     */
    protected static int playerVolume = 50;
    
    /**
     * The JSR-135 player; null before creation and after closePlayer.
     */
    protected Player player = null;
    
    /**
     * Every notification checks this for null, so playback works without a listener.
     */
    protected MediaPlayerListener mListener;
    
    /**
     * Set by a DEVICE_UNAVAILABLE event and cleared by STARTED or DEVICE_AVAILABLE.
     */
    private boolean isDeviceUnavailabled;
    
    /**
     * Read and written only through the synchronized getState and setState, because the loader
     * thread, the progress thread and player events all touch it.
     */
    private int playState = MediaPlayer.PLAYER_INITING;
    
    protected String mPlayPath;
    
    /**
     * The progress polling thread; cleared once it is interrupted, so later time-update events do
     * not interrupt it again.
     */
    Thread timeUpdateThread;
    
    /**
     * Media time saved on pause and restored by startPlayer. It is reset to 0 on stop and at end
     * of media, so the next start plays from the beginning.
     */
    private long pausedTime = 0;
    
    /**
     * Offset in microseconds, applied once right after the first start.
     */
    protected long startTime = 0;
    
    public MediaPlayer(MusicInfoBase item, MediaPlayerListener listener, long startTime)
    {
        this.mPlayPath = item.getPlayPath();
        this.mListener = listener;
        this.startTime = startTime;
    }
    
    public MediaPlayer(String uri, MediaPlayerListener list, long startTime)
    {
        this.mPlayPath = uri;
        this.mListener = list;
        this.startTime = startTime;
    }
    
    /**
     * Shared by all instances, so a new player starts at the last level set on any of them.
     */
    private static void setCurrentPlayVolume(int volume)
    {
        playerVolume = volume;
    }
    
    /**
     * 方法的功能描述：创建并初始化音乐播放器.
     * 
     */
    private void prepare()
    {
        // Runs on the thread from initAndStart. Any exception out of createPlayer, such as one
        // from Manager.createPlayer, releases what was built and is reported as an error.
        try
        {
            createPlayer();
        }
        catch (Exception e)
        {
            closePlayer();
            doPlayerError("create player error: " + e);
        }
    }
    
    protected final void createPlayerSuccess(final Player player)
    {
        try
        {
            // Stored before the checks so that closePlayer can release it if the player was closed
            // while loading.
            this.player = player;
            
            // stop method may called before load complete.
            if (getState() == PLAYER_CLOSED)
            {
                closePlayer();
                return;
            }
            
            if (this.player == null)
            {
                doPlayerError("create player failed!");
                return;
            }
            // The listener is added before realize and start so that STARTED and later events
            // reach playerUpdate.
            this.player.addPlayerListener(this);
            // realize and prefetch both block. After them the player is ready to start with little
            // delay, and controls such as VolumeControl can be looked up.
            this.player.realize();
            this.player.prefetch();
            
            // a player may have no volume control, as setVolume and getVolume allow
            if (getVolumeControl() != null) {
                getVolumeControl().setLevel(playerVolume);
            }
            
            // startPlayer seeks to pausedTime (0 on first load) and starts; the jump to startTime
            // happens only once playback has begun.
            startPlayer();
            if (startTime > 0)
            {
                this.player.setMediaTime(startTime);
            }
            
            // Polling starts only after a start attempt and runs until the state becomes CLOSED.
            startPlayProgress();
        }
        catch (Exception e)
        {
            // 关闭播放器
            closePlayer();
            doPlayerError("IOException occured when read meida file: " + e.getMessage());
        }
    }
    
    protected final void createPlayerError(String message, int kind)
    {
        // kind is passed through as given, while doPlayerError always sends 0.
        if (mListener != null)
            mListener.onError(message, kind);
    }
    
    protected void createPlayer() throws Exception
    {
        // A null or blank path reports an error and leaves the state at INITING with no player.
        if (isNullOrEmpty(mPlayPath))
        {
            createPlayerError("Local Path is Null", 0);
        }
        else
        {
            // A failure in Manager.createPlayer throws out to prepare before createPlayerSuccess
            // runs.
            createPlayerSuccess(Manager.createPlayer(mPlayPath));
        }
    }
    
    @Override
    public void run()
    {
        prepare();
    }
    
    /**
     * 方法的功能描述：MediaPlayer的播放线程调用.
     * 
     */
    public void initAndStart()
    {
        // Creation, realize and prefetch block, so they run on a new thread and this returns at
        // once.
        new Thread(this).start();
    }
    
    /**
     * 方法的功能描述：创建一个新线程，每800毫秒通知一次播放进度.
     * 
     */
    private void startPlayProgress()
    {
        timeUpdateThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Wakes every 800 ms until closed and notifies only while PLAYING; in other states
                // it just sleeps.
                while (getState() != PLAYER_CLOSED)
                {
                    try
                    {
                        if (getState() == PLAYER_PLAYING)
                        {
                            doPlayerProgress();
                        }
                        Thread.sleep(800);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt from a time-update event only cuts this sleep short; the
                        // loop continues after the field is cleared.
                        timeUpdateThread = null;
                    }
                    catch (Exception e)
                    {}
                }
            }
        });
        timeUpdateThread.start();
    }
    
    /**
     * 方法的功能描述：暂停播放并记录暂停时的媒体时间.
     * 
     */
    public void pausePlay()
    {
        // Only a player in the JSR STARTED state is paused; otherwise nothing changes and no pause
        // is reported.
        if (player != null && player.getState() == Player.STARTED)
        {
            try
            {
                player.stop();
                // The time is read after stop so that resume restarts where playback actually
                // halted.
                pausedTime = player.getMediaTime();
                setState(PLAYER_PAUSED);
                doPlayerPause();
            }
            catch (MediaException exp)
            {}
        }
    }
    
    /**
     * 方法的功能描述：启动音乐播放器.
     */
    public void resumePlay()
    {
        // startPlayer restores pausedTime before starting, so playback continues from the pause
        // point.
        startPlayer();
    }
    
    /**
     * 方法的功能描述：停止音乐播放，并把进度条恢复初始状态.
     */
    public void stopPlay()
    {
        // pausePlay halts a running player, and resetting pausedTime afterward makes the next
        // resume start at 0. The listener is told 0 now, although the player itself is only moved
        // on that next start.
        pausePlay();
        pausedTime = 0;
        postOnSetMediaTime(0);
        // STOPPED is set even if the player was never running.
        setState(PLAYER_STOPPED);
    }
    
    /**
     * Gets the duration of the current player.
     * 
     * @return The duration of current the player. Zero if not played yet.
     */
    public long getDuration()
    {
        // Duration is withheld while still INITING.
        if (getState() < PLAYER_BUFFERRING)
        {
            return 0;
        }
        if (player != null)
        {
            // May be Player.TIME_UNKNOWN when the media does not expose its length.
            return getDuration(player);
        }
        return 0;
    }
    
    /**
     * 方法的功能描述：跳转到一段歌曲的某个时间点播放.
     * 
     * @param time
     *            要播放的时间点
     */
    public void seek(long time)
    {
        if (player != null)
        {
            try
            {
                // setMediaTime also starts the player, so a seek while paused resumes playback.
                setMediaTime(time);
            }
            catch (Exception e)
            {
                doPlayerError("Skipping is not supported by current media type.");
            }
        }
    }
    
    protected long getDuration(Player player)
    {
        if (player == null)
        {
            return 0;
        }
        return player.getDuration();
    }
    
    /**
     * Sets the listener of the player.
     * 
     * @param listener
     *            The listener to be set.
     */
    public void setMediaPlayerListener(MediaPlayerListener listener)
    {
        mListener = listener;
    }
    
    /**
     * Sets the volume of the player.
     * 
     * @param volume
     *            The volume to be setted.
     * @return the volume which has been setted
     */
    public int setVolume(int volume)
    {
        int actualVolume = DEFAULT_VOLUME;
        // Sets the volume of the player.
        VolumeControl volumeControl = getVolumeControl();
        if (volumeControl != null)
        {
            // The static level is remembered only when a control exists. The return value is the
            // level setLevel actually applied, which JSR-135 keeps within 0 to 100.
            setCurrentPlayVolume(volume);
            actualVolume = volumeControl.setLevel(volume);
        }
        return actualVolume;
    }
    
    /**
     * Get the volume of the player.
     * 
     * @return the volume of the player
     */
    public int getVolume()
    {
        int volume = DEFAULT_VOLUME;
        // Get the volume of the player.
        VolumeControl volumeControl = getVolumeControl();
        if (volumeControl != null)
        {
            volume = volumeControl.getLevel();
        }
        return volume;
    }
    
    /**
     * 方法的功能描述：返回音乐播放的媒体时间.
     * 
     * @return 播放的媒体时间long
     */
    public long getMediaTime()
    {
        // Only PLAYING and PAUSED report a time; STOPPED and CLOSED give 0 even if the player
        // still holds a position.
        if (getState() < PLAYER_PLAYING)
        {
            return 0;
        }
        if (player != null)
        {
            return player.getMediaTime();
        }
        return 0;
    }
    
    /**
     * Get the state of the player.
     * 
     * @return the state of the player.
     */
    public synchronized int getState()
    {
        return playState;
    }
    
    /**
     * 方法的功能描述：设置播放器的状态.
     * 
     * @param st
     *            将设置的播放器状态
     */
    protected synchronized void setState(int st)
    {
        playState = st;
    }
    
    /**
     * 方法的功能描述：控制播放器不同的刷新投送动作.
     * 
     * @param player
     *            音乐播放器
     * @param event
     *            播放器的状态
     * @param eventData
     *            制定的媒体特定数据
     * @see com.huawei.ability.mediaplayer.MediaPlayer#setState(int)
     * @see com.huawei.ability.mediaplayer.MediaPlayer#doPlayerEnd(boolean)
     * @see com.huawei.ability.mediaplayer.MediaPlayer#doPlayerError(String)
     * @see com.huawei.ability.mediaplayer.MediaPlayer#doPlayerProgress()
     * @see com.huawei.ability.mediaplayer.MediaPlayer#doPlayerBufferStart()
     * @see com.huawei.ability.mediaplayer.MediaPlayer#doPlayerStartSuccess()
     */
    public void playerUpdate(Player player, String event, Object eventData)
    {
        // Runs on the player's event thread. Each branch updates state first and then tells the
        // listener, and any exception is swallowed so event delivery continues.
        synchronized (PROGRESS_POST_LOCK)
        {
            try
            {
                if (PlayerListener.STARTED.equals(event)) // 媒体成功开始重放
                {
                    this.isDeviceUnavailabled = false;
                    // A successful start also clears the device-unavailable flag.
                    setState(PLAYER_PLAYING);
                    doPlayerStartSuccess();
                }
                // MIDP's PlayerListener.BUFFERING_STARTED and BUFFERING_STOPPED, which MicroEmulator lacks
                else if ("bufferingStarted".equals(event)) // 媒体播放器开始缓存输入数据
                {
                    setState(PLAYER_BUFFERRING);
                    doPlayerBufferStart();
                }
                else if ("bufferingStopped".equals(event)) // 媒体播放器已经完成了缓存数据
                {
                    setState(PLAYER_PLAYING);
                    doPlayerStartSuccess();
                }
                else if (PlayerListener.END_OF_MEDIA.equals(event)) // 输入数据中的媒体时间用完，并且媒体播放器本身也已经结束播放重放
                {
                    // Resetting pausedTime makes the next start play from the beginning; false is
                    // passed to onPlayerEnd.
                    pausedTime = 0;
                    setState(PLAYER_STOPPED);
                    doPlayerEnd(false);
                }
                else if (PlayerListener.DEVICE_UNAVAILABLE.equals(event))
                {
                    this.isDeviceUnavailabled = true;
                    doPlayerDeviceUnavailable();
                }
                else if (PlayerListener.DEVICE_AVAILABLE.equals(event))
                {
                    this.isDeviceUnavailabled = false;
                    doPlayerDeviceAvailable();
                }
                else if (PlayerListener.ERROR.equals(event))
                {
                    // An ERROR event is only reported, and state and player are left as they are.
                    doPlayerError("Error happened.");
                }
                else if ("com.rim.timeUpdate".equals(event))
                {
                    // On this time-update event the media time is recorded, progress is reported,
                    // and the polling thread is interrupted, which makes it clear
                    // timeUpdateThread.
                    lastMediatime = player.getMediaTime();
                    doPlayerProgress();
                    if (timeUpdateThread != null && timeUpdateThread.isAlive())
                    {
                        timeUpdateThread.interrupt();
                    }
                }
            }
            catch (Exception e)
            {}
        }
    }
    
    /**
     * 方法的功能描述：开始播放音乐.
     * 
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onStartSucess()
     */
    private void doPlayerStartSuccess()
    {
        if (mListener != null)
        {
            mListener.onStartSucess();
        }
    }
    
    protected void postOnSetMediaTime(long mediaTime)
    {
        if (mListener != null)
        {
            mListener.onSetMediaTime(mediaTime);
        }
    }
    
    /**
     * 方法的功能描述：停止播放音乐.
     * 
     * @param isPrepared
     *            判断是否开始音乐重播放
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onPlayerEnd(boolean)
     */
    private void doPlayerEnd(boolean isPrepared)
    {
        if (mListener != null)
        {
            mListener.onPlayerEnd(isPrepared);
        }
    }
    
    /**
     * 方法的功能描述：暂停歌曲的播放.
     * 
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onPause()
     */
    private void doPlayerPause()
    {
        if (mListener != null)
        {
            mListener.onPause();
        }
    }
    
    /**
     * 方法的功能描述：出错时，开始音乐相关操作.
     * 
     * @param message
     *            出错提示信息
     */
    protected void doPlayerError(String message)
    {
        if (mListener != null)
        {
            mListener.onError(message, 0);
        }
    }
    
    /**
     * 方法的功能描述：音乐缓冲处理.
     * 
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onBufferStart()
     */
    private void doPlayerBufferStart()
    {
        if (mListener != null)
        {
            mListener.onBufferStart();
        }
    }
    
    /**
     * 方法的功能描述：通知播放进度更新.
     * 
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onProgressUpdated()
     */
    final void doPlayerProgress()
    {
        if (mListener != null)
        {
            mListener.onProgressUpdated();
        }
    }
    
    /**
     * 方法的功能描述：有可用的设备的操作.
     * 
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onDeviceAvailable()
     */
    private void doPlayerDeviceAvailable()
    {
        if (mListener != null)
        {
            mListener.onDeviceAvailable();
        }
    }
    
    /**
     * 方法的功能描述：不可用设备处理.
     * 
     * @see com.huawei.ability.mediaplayer.MediaPlayerListener#onDeviceUnavailable()
     */
    private void doPlayerDeviceUnavailable()
    {
        if (mListener != null)
        {
            mListener.onDeviceUnavailable();
        }
    }
    
    private void startPlayer()
    {
        if (player != null)
        {
            try
            {
                // isStreamingPlay is always false here, so pausedTime is always restored before
                // start.
                if (!isStreamingPlay())
                {
                    player.setMediaTime(pausedTime);
                }
                player.start();
                // PLAYING is set here as well as on the STARTED event, so the state is current
                // before that event arrives.
                setState(PLAYER_PLAYING);
            }
            catch (Exception exp)
            {
                // A failed start reports an error and closes the player, which leaves player null.
                doPlayerError("Media type is not supported@ ");
                closePlayer();
            }
        }
    }
    
    /**
     * 方法的功能描述：音乐播放器关闭.
     */
    public void closePlayer()
    {
        // CLOSED is set first so that the progress loop exits and a load that has not yet reached
        // its check in createPlayerSuccess closes its player.
        setState(PLAYER_CLOSED);
        if (player != null)
        {
            // Steps down the JSR-135 lifecycle: stop a STARTED player, deallocate a PREFETCHED
            // one, then close anything not already CLOSED.
            if (player.getState() == Player.STARTED)
            {
                try
                {
                    player.stop();
                }
                catch (Exception localException)
                {
                    // Ignore.
                }
            }
            if (player.getState() == Player.PREFETCHED)
            {
                player.deallocate();
            }
            if (player.getState() != Player.CLOSED)
            {
                player.close();
            }
            // With the reference dropped, repeated calls only set the state again.
            player = null;
            Runtime.getRuntime().gc(); // 强制垃圾回收,为了更好及时的去掉不用的内存
        }
        setState(PLAYER_CLOSED);
    }
    
    /**
     * 方法的功能描述：设置开始重播放的媒体时间.
     */
    
    protected void setMediaTime(long mediaTime) throws Exception
    {
        if (player == null)
            return;
        
        // A seek failure throws before start, so the listener is notified only after a successful
        // seek and restart.
        player.setMediaTime(mediaTime);
        player.start();
        postOnSetMediaTime(mediaTime);
    }
    
    protected VolumeControl getVolumeControl()
    {
        try
        {
            if (player != null)
            {
                // Looked up on each call. JSR-135 throws IllegalStateException for a player not
                // yet realized or already closed, and that gives null here.
                return (VolumeControl)((Controllable)player).getControl("VolumeControl");
            }
        }
        catch (Exception e)
        {}
        return null;
    }
    
    private final boolean isNullOrEmpty(String value)
    {
        // Paths made only of whitespace count as empty.
        return null == value || 0 == value.trim().length();
    }
    
    public boolean isSeekable()
    {
        // Seeking is allowed only while playing or paused.
        return getState() == PLAYER_PLAYING || getState() == PLAYER_PAUSED;
    }
    
    /**
     * Media time recorded at the last time-update event.
     */
    long lastMediatime = 0;
    
    // 是否为流媒体播放
    public boolean isStreamingPlay()
    {
        return false;
    }
    
    /**
     * 方法的功能描述：判断是否有可用设备及相应的处理情况.
     */
    
    public boolean isDeviceUnavailabled()
    {
        return isDeviceUnavailabled;
    }
}
