/*
 * Plays game audio through two backends behind one integer sound ID: streamed music through
 * AudioClip objects and short effects through a shared SoundPool. Static maps record each ID's
 * type, its volume level and the stream started by its last play. g_curBGM and g_curEFT track one
 * started music and one started effect. setContext must come before streamed sounds are created,
 * and music names resolve through resMap, which is filled on the first getInstance. Most
 * operations return 0 on success and -1 when the ID is not in map.
 */
package com.daldavel.caligo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;

public class SoundManager
{
	private static Context context;
	private static SoundManager soundManager = new SoundManager();
	/**
	 * The pool allows at most six effect streams at once on the music audio stream.
	 */
	private static SoundPool soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Maps each live sound ID to TYPE_STREAM or TYPE_NONSTREAM. Being in this map is how every
	 * per-sound method decides an ID is valid.
	 */
	private static HashMap<Integer, Integer> map	 	 = new HashMap<Integer, Integer>();
	private static HashMap<String, Integer> resMap 	 = new HashMap<String, Integer>();
	private static HashMap<Integer, Integer> volumeMap   = new HashMap<Integer, Integer>();
	/**
	 * Maps a sound ID to the stream started by its last play. An entry means the sound was started
	 * and not yet stopped.
	 */
	private static HashMap<Integer, Integer> streamMap   = new HashMap<Integer, Integer>();
	private static int g_curBGM = -1;
	private static int g_curEFT = -1;
	private static int g_volBGM = 100;
	private static int g_volEFT = 100;
	private static final int TYPE_STREAM 	   = 1;
	private static final int TYPE_NONSTREAM   = 2;
	private static boolean isInit  = false;
	
	// audio clip index
	private static int AUDIO_CLIP_INDEX = 1000;
	
	// audio clip map
	private static HashMap<Integer, AudioClip> clipMap = new HashMap<Integer, AudioClip>();
	
	// Message_Beep
	public int message_beep_soundID;	
	
	private SoundManager()
	{
	}

    public static SoundManager getInstance()
    {
    	// Fills resMap once, so streamed names can be looked up later.
    	if (!isInit)
    	{
	    	Initialize();
	    	isInit = true;
    	}
    	
        return soundManager;
    }
    
	public void setContext(Context _context)
	{
		context = _context;
	}   
	
    public static void Initialize()
    {
    	resMap.put("cave.ogg",     R.raw.cave);
    	resMap.put("desert.ogg",   R.raw.desert);
    	resMap.put("ending.ogg",   R.raw.ending);
    	resMap.put("forest.ogg",   R.raw.forest);
    	resMap.put("map.ogg",      R.raw.map);
    	resMap.put("openning.ogg", R.raw.openning);
    	resMap.put("title.ogg",    R.raw.title); 
    	resMap.put("town.ogg",     R.raw.town);
    }
    
    public int SoundCreate(String soundName, boolean isStreaming)
    {
    	int soundID;
    	
		if (isStreaming) {
			// soundName must be a key registered in Initialize, such as "town.ogg", and the
			// context must already be set.
			AudioClip clip = new AudioClip(context, resMap.get(soundName));
			// Clip IDs come from a counter starting at 1000: the first clip gets 1000, the next
			// 1001.
			soundID = AUDIO_CLIP_INDEX++;
			clipMap.put(soundID, clip);
		} else {
	    	// Effects are looked for first as a file in the app's native lib directory; for
	    	// example, "hit" becomes .../lib/libhit.so. A missing or empty file falls back to an
	    	// SE folder on external storage.
	    	String soundPath = "/data/data/" + WrapperActivity.packageName + "/lib/lib" + soundName + ".so";
	    	File SEfile = new File(soundPath);
	    	if(SEfile.exists())
	    	{
	    		if(SEfile.length() == 0) 
	    			soundPath = "/sdcard/Com2uS/" + WrapperActivity.packageName + "/SE/" + soundName;
	    	}
	    	else {
	    		soundPath = "/sdcard/Com2uS/" + WrapperActivity.packageName + "/SE/" + soundName;
	    	}
	   		// SoundPool.load returns the ID at once while loading goes on in the background, so an
	   		// early play may be silent.
	   		soundID = soundPool.load(soundPath, 1);	
	    	if(soundName.equals("Message_Beep")) message_beep_soundID = soundID;
		}
    	
   		// Update soundID / volumeMap
    	map.put(soundID, (isStreaming ? TYPE_STREAM : TYPE_NONSTREAM));
    	// A new sound starts at its group's current volume level.
    	volumeMap.put(soundID, (isStreaming ? g_volBGM : g_volEFT));
    	
    	return soundID;
    }
    
    public int SoundDestroy(int sound)
    {
    	int ret;
    	if(map.containsKey(sound) == false) ret = -1;
    	else
    	{
			/** destroy resource **/
			// case stream
    		if(map.get(sound) == TYPE_STREAM)
			{
    			AudioClip clip = clipMap.get(sound);
    			clip.release();
    			// The entry is nulled rather than removed. Since the ID also leaves map and
    			// streamMap below, no method reaches this null through a lookup.
    			clipMap.put(sound, null);
			}
			// case non-stream
			else soundPool.unload(sound);
			
	    	/** Update soundID / volumeMap / streamID map **/    
			// volumeMap
	    	volumeMap.remove(sound);
			// streamMap
	    	if(streamMap.containsKey(sound)) streamMap.remove(sound);			
			// map
	    	map.remove(sound);
			
			ret = 0;
    	}
    	
    	return ret;
    }
    
    public int SoundPlay(int sound, boolean repeat)
    {
    	int ret;    	
    	if(map.containsKey(sound) == false) ret = -1;
    	else
    	{
    		int streamID;
    		// Levels are percent-style: a stored 50 becomes 0.5f.
    		float volume = volumeMap.get(sound) / 100.0f;
    		int type = map.get(sound);
    		// case stream
    		if (type == TYPE_STREAM)
        	{
    			// Streamed sounds record their own ID in streamMap, so stop, pause and volume
    			// calls find an entry for them.
    			streamID = sound;
    			
    			AudioClip clip = clipMap.get(sound);
    	    	if(repeat == true) clip.loop(volume);
    	    	else clip.play(volume);
    	    	
    	    	g_curBGM = sound;
        	}
    		// case non-stream
    		else
    		{
    	    	// A loop value of -1 repeats forever at priority 1, and 0 plays once at priority
    	    	// 0. The rate is 1.0 in both cases.
    	    	if(repeat == true) streamID = soundPool.play(sound, volume, volume, 1, -1, 1.0f);
    	    	else streamID = soundPool.play(sound, volume, volume, 0, 0, 1.0f);
    	    	
    	    	g_curEFT = sound;
    		}
    		streamMap.put(sound, streamID);
    		ret = 0;
    	}

    	return ret;
    }
    
    public int SoundPause(int sound)
    {
    	int ret;
    	if(map.containsKey(sound) == false) ret = -1;
    	else
    	{
    		if(map.get(sound) == TYPE_STREAM)
    		{
    			AudioClip clip = clipMap.get(sound);
    			clip.pause();
    		}
    		else
    		{
    	    	// Uses the stream recorded by the most recent SoundPlay of this sound.
    	    	int streamID = streamMap.get(sound);
    			soundPool.pause(streamID);
    		}
			ret = 0;
    	}
    	
    	return ret;
    }
    
    public int SoundResume(int sound)
    {
    	int ret;
    	if(map.containsKey(sound) == false) ret = -1;
    	else
    	{
    		if(map.get(sound) == TYPE_STREAM)
    		{
    			AudioClip clip = clipMap.get(sound);
    			clip.resume();
    		}
    		else
    		{
    	    	int streamID = streamMap.get(sound);
        		soundPool.resume(streamID);
    		}
	    	ret = 0;
    	}
    	return ret;    	
    }
    
    public int SoundStop(int sound)
    {
    	int ret;
    	if(map.containsKey(sound) == false) ret = -1;
    	else
    	{
        	// A sound never played, or already stopped, has no streamMap entry and yields -1.
        	if(!streamMap.containsKey(sound)) ret = -1;
        	else
        	{
        		if(map.get(sound) == TYPE_STREAM)
        		{
        			AudioClip clip = clipMap.get(sound);
        			clip.stop();
        		}
        		else
        		{
	    	    	int streamID = streamMap.get(sound);
	        		soundPool.stop(streamID);        			
        		}
        		
        		// Dropping the entry is what lets FindCurSound stop treating this sound as
        		// current.
        		streamMap.remove(sound);
        		ret = 0;
        	}    		
    	}
    	
    	return ret;
    } 
    
    public int SoundPrepare(int sound)
    {
    	int ret;
    	// Only checks that the ID exists; loading already happened in SoundCreate.
    	if(!map.containsKey(sound)) ret = -1;
    	else ret = 0;
    	
    	return ret;
    }
    
    public int GetCurrentPlaying(boolean isStreaming)
    {
    	return (isStreaming ? g_curBGM : g_curEFT);
    }
    
    public void StopCurrent(boolean isStreaming)
    {
    	int curSound = (isStreaming ? g_curBGM : g_curEFT);
    	if(curSound >= 0)
    	{
    		SoundStop(curSound);
    		// Picks another started sound of the same type, or -1, so StopAll's loop moves
    		// forward.
    		FindCurSound(isStreaming);
    	}
    }
    
    public void StopAll(boolean isStreaming)
    {
    	if(isStreaming)
    	{
			while(g_curBGM != -1) StopCurrent(isStreaming);
    	}
    	else
    	{
			while(g_curEFT != -1) StopCurrent(isStreaming);
    	}
    }
    
    public int GetVolume(boolean isStreaming)
    {
    	return (isStreaming ? g_volBGM : g_volEFT);
    }
    
    public int SetVolume(int level, boolean isStreaming)
    {
    	int streamID;
    	int type = (isStreaming ? TYPE_STREAM : TYPE_NONSTREAM);
    	float volume = level / 100.0f;
    	// Keys are copied to an array before the loop.
    	Object[] keys = map.keySet().toArray();
    	for(int i = 0; i < keys.length; i++)
    	{
    		int soundID = (Integer) keys[i];
    		// Only sounds of the requested group change; their stored level is overwritten even if
    		// SoundSetVolume set it before.
    		if(map.get(soundID) == type)
    		{
    			/** update volumeMap **/
    			volumeMap.put(soundID, level);
    			
    			/** set volume to streamID from streamMap **/
    	    	if(streamMap.containsKey(soundID))
    	    	{
        			// Only started sounds get a live volume change; stopped ones use the stored
        			// level on their next play.
        			streamID = streamMap.get(soundID);
        			if(isStreaming == true)
        			{
        				AudioClip clip = clipMap.get(soundID);
            			clip.setVolume(volume);        				
        			}
        			else soundPool.setVolume(streamID, volume, volume);
    			}   		
    		}
    	}
    	
    	/** update global volume **/
    	if(isStreaming) g_volBGM = level;
    	else g_volEFT = level;
    	
    	// Always returns 0.
    	return 0;
    }
    
    public int SoundGetVolume(int sound)
    {
    	int ret;
    	if(!map.containsKey(sound)) ret = -1;
    	else ret = volumeMap.get(sound);
    	
    	return ret;
    	
    }
    
    /**
     * Sets one sound's level without touching the group default in g_volBGM or g_volEFT.
     */
    public int SoundSetVolume(int sound, int level)
    {
    	int streamID;
    	int ret;
    	float volume = level / 100.0f;
    	
    	if(!map.containsKey(sound)) ret = -1;
    	else
    	{
    		/** update volumeMap **/
    		volumeMap.put(sound, level);
    		
			/** set volume to streamID from streamMap **/
	    	if(streamMap.containsKey(sound))
	    	{
    			streamID = streamMap.get(sound);
    			if(map.get(sound) == TYPE_STREAM)
    			{
    				AudioClip clip = clipMap.get(sound);
        			clip.setVolume(volume);
    			}
    			else soundPool.setVolume(streamID, volume, volume);
			}
	    	
	    	ret = 0;
    	}
    	
    	return ret;
    }
    
    public void FindCurSound(boolean isStreaming)
    {
    	int soundID, type;
    	Object[] keys = streamMap.keySet().toArray();
    	if(isStreaming) g_curBGM = -1;
    	else g_curEFT = -1;
    	// HashMap iteration order decides which started sound of the type is picked, not the order
    	// of play.
    	for(int i = 0; i < keys.length; i++)
    	{
			soundID = (Integer) keys[i];
			type = map.get(soundID);

			if (type == TYPE_STREAM && isStreaming)
			{
				g_curBGM = soundID;
				break;
			}
			else if (type == TYPE_NONSTREAM && !isStreaming)
			{
				g_curEFT = soundID;
				break;
			}
    	}
    }
}
