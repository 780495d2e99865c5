package com.velvavan.ZombieBooth;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.Random;

class DemoRenderer implements GLSurfaceView.Renderer {

	private int[] zomHAWid = new int[3];

	private Random RndGen;

	public int videoState;

	// Sound Pool 
	public Context ctxt;
	public MediaPlayer[] zomVoice = new MediaPlayer[4];
	private int[] zomVoiceState = new int[4];
	private int[] zomVoiceRecInd = new int[4];
	/**
	 * Returns a slot index 0..3 loaded with clip recind, or -1 if that clip is already playing, no
	 * slot can be taken, or creation throws.
	 */
	private int getSoundAvailableIndex(int recind){

		int errrtn = -1;

		// Refuses a clip that is still playing in any slot, so the same sound never overlaps
		// itself.
		for (int i=0;i<4;i++){
			int idx = zomVoiceRecInd[i];
			if ( idx == recind){
				if (zomVoice[i] != null){ 
					boolean playing = zomVoice[i].isPlaying();
					
					if (playing){
						return errrtn;
					}
				}
				else{
					// A slot that holds this clip but has no player is reset to idle so the next
					// pass can reuse it.
					zomVoiceState[i] = 0;//idle
				}
			}
			
			
		}
		
		
		for (int i=0;i<4;i++){
			
			int stt = zomVoiceState[i];
			if ( stt == 0){
				try{
					if (zomVoice[i] != null){
						zomVoice[i].release();
					}
					zomVoice[i] = new MediaPlayer();
					zomVoice[i] = MediaPlayer.create(ctxt,recind);
					zomVoiceRecInd[i] = recind;
					zomVoiceState[i] = 1;
					errrtn = i;
					Log.e("SND","FROM NOTHING  "+i);
					return errrtn;
				}
				catch(Exception e){
					return errrtn;
				}
			}
			
			
		}
		
		// With no idle slot, a slot in state 3, 4 or 5 is reclaimed. Slots in state 1 or 2 are
		// never taken.
		for (int i=0;i<4;i++){
			
			int stt = zomVoiceState[i];
			if ( stt == 4 ||  stt == 3 ||   stt == 5  ){
				try{
					if (zomVoice[i] != null){ 

						zomVoice[i].stop();
						zomVoice[i].release();
						zomVoice[i] = null;

						zomVoice[i] = new MediaPlayer();
						zomVoice[i] = MediaPlayer.create(ctxt,recind);
						zomVoiceRecInd[i] = recind;
						zomVoiceState[i] = 1;
						Log.e("SND","FROM NOT NULL and not NOTHING");
						errrtn = i;
						return errrtn;
					}
					else{
						zomVoice[i] = new MediaPlayer();
						zomVoice[i] = MediaPlayer.create(ctxt,recind);
						zomVoiceRecInd[i] = recind;
						zomVoiceState[i] = 1;
						Log.e("SND","FROM NULL but not NOTHING");
						errrtn = i;
						return errrtn;
					}
					
					
				}
				catch(Exception e){
					return errrtn;
				}
			}
			
			
		}
		
		
		return errrtn;
	}
	
	private boolean AnimExOn2;
	private long AnimExStart2;
	private float AnimExPeriod2;
	
	private void TriggAnimEx2(){
		//one time Anim for extra
		AnimExOn2 = true;
		AnimExStart2 = System.currentTimeMillis();
		AnimExPeriod2 = 0.3f + FRand()*0.3f;
		
		int ind = RndGen.nextInt(3); 
		int recind = zomHAWid[ind];
		int aind = getSoundAvailableIndex(recind);
		
		if (aind >= 0 && aind < 4) {
			
			if (zomVoice[aind] != null){
				zomVoice[aind].start();
				// State 2 keeps this slot from being reclaimed while it plays.
				zomVoiceState[aind] = 2;//start
				if (videoState == 2){
					recordSoundStart(zomVoiceRecInd[aind],aind);	
				}
				
			}
			
		}
		
	}
	   
	   // Envelope: eases in until ts, holds at 1 until te, eases out afterwards
	   private float getCDWave(float time){

		   float pi = 3.1415927f;
		   
		   
		   float ts = 0.2f;
		   float te = 0.7f;
		   float val ;
		   if (time < ts){
			   // For example, time 0 gives 0, time 0.1 gives 0.5 and time 0.2 gives 1. Past time 1
			   // the sine rises again, so inputs are meant to stay within 0..1.
			   val =  0.5f + sinf(-0.5*pi + pi*1.0*time/ts)*0.5f ;  
		   }
		   else if (time < te){
			   val =  1.0f;
		   }
		   else{
			   val = 0.5f + sinf(0.5*pi + pi*1.0*(time - te)/(1.0-te))*0.5f ; 
		   }
			  
			   
		   // Only float rounding can push val past 0..1 here.
		   if (val < 0.0f){
			   val = 0.0f;
		   }
		   else if (val > 1.0f){
			   val = 1.0f;
		   }
		   
		   return val;
		   
			
	   }
	   
	   /**
	    * ts must stay above 0 and te below 1, or a divisor becomes zero.
	    */
	   private float getCDWaveSE(float time,float ts,float te){
		   
		   float pi = 3.1415927f;
		   
		   
		   
		   float val2 ;
		   if (time < ts){
			   val2 =  0.5f + sinf(-0.5*pi + pi*1.0*time/ts)*0.5f ;  
		   }
		   else if (time < te){
			   val2 =  1.0f;
		   }
		   else{
			   val2 = 0.5f + sinf(0.5*pi + pi*1.0*(time - te)/(1.0-te))*0.5f ; 
		   }
			  
			   
		   if (val2 < 0.0f){
			   val2 = 0.0f;
		   }
		   else if (val2 > 1.0f){
			   val2 = 1.0f;
		   }
		   
		   return val2;
		   
			
	   }
	    private float getCDWaveS(float time,float ts){
		   
		   float pi = 3.1415927f;
		   
		   
		   
		   float val2 ;
		   if (time < ts){
			   val2 =  0.5f + sinf(-0.5*pi + pi*1.0*time/ts)*0.5f ;  
		   }
		   else{
			   val2 =  1.0f;
		   }
		  
			  
			   
		   if (val2 < 0.0f){
			   val2 = 0.0f;
		   }
		   else if (val2 > 1.0f){
			   val2 = 1.0f;
		   }
		   
		   return val2;
		   
			
	   }
	    private float getCDWaveE(float time,float te){
		   
		   float pi = 3.1415927f;
		   
		   
		   float val2  ;
		   if (time < te){
			   val2 =  1.0f;
		   }
		   else{
			   val2 = 0.5f + sinf(0.5*pi + pi*1.0*(time - te)/(1.0-te))*0.5f ;
		   }
		   
			   
		   if (val2 < 0.0f){
			   val2 = 0.0f;
		   }
		   else if (val2 > 1.0f){
			   val2 = 1.0f;
		   }
		   
		   return val2;
		   
			
	   }
	
}
