package com.velvavan.ZombieBooth;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import java.util.Random;

// Renderer class for openGL
class DemoRenderer implements GLSurfaceView.Renderer {
	
	public long BaseTime;
	
	private boolean ZomVoiceOn0 = false;
	private boolean ZomVoiceOn1 = false;
	private int ZomPlayingIndex0 = 0;
	private int ZomPlayingIndex10 = 0;
	private int ZomNTPlayingIndex = 0;
	private int ZomANPlayingIndex = 0;
	private int ZomBBPlayingIndex = 0;
	private int ZomGPPlayingIndex = 0;
	private int zomVid[] = new int[16];
	private int zomNTid[] = new int[10];
	private int zomANid[] = new int[8];
	private int zomBBid[] = new int[8];
	private int zomGPid[] = new int[4];
	public MediaPlayer[] zomVoice = new MediaPlayer[4];
	/**
	 * Per voice slot: 2 means started here, 3 means found finished, 4 means paused and rewound.
	 */
	private int[] zomVoiceState = new int[4];
	private int[] zomVoiceRecInd = new int[4];	// for sound recording: sound ID
	public boolean TouchOff = false;
	
	public float ScrnX;
	public float ScrnY;
	public boolean DrawModeStatic = false;

	private float MouthX;
	private float MouthY;
	private float crz_gain[];
	
	public int videoState;
	
	private boolean makeFaceForItemFlag = false; // make face for teddy bear or racket item
	
	/**
	 * Drives the neck pose, expression gains, voices and particles once per frame from the touch,
	 * operation and random-animation state.
	 */
	private void updateAnimation() {
		float rot[];
		float trans[];
	
		rot = new float[3];
		trans = new float[3];
		
		// The item face is held neutral. Returning early skips all timers and sounds for this
		// frame.
		if(makeFaceForItemFlag) {
			nativeSetUnCnsNeckRotGain( 0.0f);
			rot[0] = 0.0f;
			rot[1] = 0.0f;
			rot[2] = 0.0f;
			trans[0] = 0.0f;
			trans[1] = 0.0f;
			trans[2] = 0.0f;
			nativeSetNeckRot(rot);
			nativeSetNeckTransl(trans);

			// Expressions: set all zero
			nativeSetUnCnsExpGain(0.0f);					

			for(int iii=0; iii<16; iii++) {
				setExpressionAtIndex( iii, 0.0f);
			}

			return;
		}
		
		if(!DrawModeStatic) {
		
			long currtime;
			currtime = System.currentTimeMillis();
			long ltime;
			ltime = currtime - BaseTime;
			float time;
			time = (float)ltime/1000.0f;

			float xoff, yoff;
			xoff = ExprOffX;
			yoff = ExprOffY;

			float mpos[], eyedir[];
			mpos = new float[2];
			eyedir = new float[2];
			float exprmom;
			exprmom = 0.9f;

			nativeGetMouthPosition(mpos);
			MouthX = mpos[0];
			MouthY = mpos[1];

			// Rescales the native mouth position using the expression offset; both axes divide by
			// ScrnY. For example, ScrnY 1000, xoff 20 and MouthX 0.5 give (980*0.5 + 20)/1000 =
			// 0.51.
			MouthX = ((ScrnY-xoff)*MouthX + xoff)/ScrnY;
			MouthY = ((ScrnY-yoff)*MouthY + yoff)/ScrnY;
			
			float tou_x, tou_y, ptmx, ptmy;
			float invmoment;
			tou_x = (TouchX);
			// Maps TouchY from 0.02..1.0 onto 0..1. For example, TouchY 0.51 gives 0.5.
			tou_y = (TouchY-0.02f)*1.0f/0.98f;

			// Squeezes the touch x into the middle two thirds of the frame: 0 becomes 1/6, 0.5
			// stays 0.5, and 1 becomes 5/6.
			tou_x = 1.0f/6.0f + (2.0f/3.0f)*tou_x;
			ptmx = tou_x - xoff/ScrnX;
			ptmy = tou_y - yoff/ScrnY;


			float rotx = 0.0f;
			float roty = rotx;
			float rotz = rotx;
			float trax = 0.0f;
			float tray = trax;
			float traz = trax;
			float rotMax;
			rotMax = 45.0f;

			float egain[];
			egain = new float[32];
			int mgi;

			invmoment = 0.5f;
			float scaletmp[];
			scaletmp = new float[1];

			// mgains: gains written into ExprGain through mgains_index_table
			float mgains[];
			int mgains_index_table[];
			mgains = new float[8];
			mgains_index_table = new int[8];
			// mgains[k] lands in ExprGain[mgains_index_table[k]]. So mgains[2]→7, mgains[3]→10,
			// mgains[4]→11, mgains[5]→13 and mgains[6]→14. All eight start at zero every frame, so
			// only this frame's contributions count.
			mgains_index_table[0] = 5;
			mgains_index_table[1] = 6;
			mgains_index_table[2] = 7;
			mgains_index_table[3] = 10;
			mgains_index_table[4] = 11;
			mgains_index_table[5] = 13;
			mgains_index_table[6] = 14;
			mgains_index_table[7] = 15;


			for(mgi=0; mgi<8; mgi++) {
				mgains[mgi] = 0.0f;
			}

			float eyedirweight = 0.0f;

			eyedir[0] = 0.0f; eyedir[1] = 0.0f;

			// Operation handling spans three frames. The first frame with OnOperation set (Prev
			// false) starts the demo sound and reseeds. Following frames animate. The frame after
			// release, with Prev true but current false, resets the pose and stops the sounds.
			if( OnOperation==false && OnOperationPrev==false ) { // no operation
				if( AnimOn1==true ) {
					float ao1time = time;
					float ao1interval;
					float time_from_touch;
					float atim1, atim2, atim3;
					float tmdist;

					int etrnd;
					int etrndthres;

					
					if ( !NeckVibOn ) { // when starting to vibrate
						time_from_touch = ao1time - TouchMoveStartTime;

						// After 12 s of touch, TouchOff is raised. This is only checked on frames
						// that start without neck vibration.
						if ( time_from_touch > 12.0 ) {
							TouchOff = true;
						}
					}
					// Frame interval in seconds, used below to scale the particle spawn rate. It
					// is updated on every touch-animation frame.
					ao1interval = ao1time - TouchMovePrevTime;
					TouchMovePrevTime = ao1time;

					rotx = 0;
					roty = 0;
					rotz = 0;

					float mouykai;
					mouykai = MouthY-0.04f;
					
					//
					atim1 = ((float)(currtime - AnimStart1)/1000.0f);
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;
					float rat;
					// rat ramps from 0 to 1 over AnimPeriod1 and then holds. It weights both gaze
					// and head turn.
					rat = atim1/AnimPeriod1;
					if(rat > 1.0f) rat = 1.0f;

					float rndtx, rndty;
					
					// distance between the touch position and the mouth
					rndtx = tou_x - MouthX;
					rndty = tou_y - mouykai;

					tmdist = sqrtf(rndtx*rndtx+rndty*rndty);

					// Within 0.2 of the mouth the neck vibrates. TriggAnimEx1 fires only on the
					// frame contact begins.
					if( tmdist < 0.2 ) {
						if ( !NeckVibOn) {
							TriggAnimEx1();
						}
						NeckVibOn = true;
					}
					else {
						// the non contact state: occasionally trigger the second expression action
						if ( !NeckVibOn ) {
							// 63/4096 ≈ 1.5% chance per frame, and only while not vibrating.
							etrnd = RndGen.nextInt(4096);
							if(etrnd < 63) {
								TriggAnimEx2();
							}
						}
						NeckVibOn = false;
					}

					eyedir[0] = 0.2f*(tou_x-MouthX);
					eyedir[1] = 0.2f*(tou_y-mouykai);

					eyedirweight = rat;

					// Register the eyedirection assignment
					EyeDirWeight = eyedirweight;
					EyeDirX = eyedir[0];
					EyeDirY = eyedir[1];

					// 
					float exprimp;
					exprimp = 1.0f;

					// Moves 10% toward the target per frame.
					ExprImposeGain = exprmom*ExprImposeGain + (1.0f-exprmom)*exprimp;

					nativeSetUnCnsNeckRotGain( 0.1f);

					// Adds up to ±0.04 of jitter to the touch point before it drives the head.
					rndtx = tou_x - 0.04f + 0.08f*FRand(); rndty = tou_y - 0.04f + 0.08f*FRand();
					float exrotxmax, exrotymax;
					exrotxmax = 15.0f;
					exrotymax = 15.0f;

					// The head turns toward the jittered touch with a 45 gain, blended with the
					// previous pose while rat < 1. An offset of 0.1 with rat 1 gives 4.5. With rat
					// 0.5 and RotXPrev 2 it gives 2.25 + 1 = 3.25.
					rotx = (rndty - MouthY)*rat*rotMax + (1.0f-rat)*RotXPrev;
					roty = (-rndtx + MouthX)*rat*rotMax + (1.0f-rat)*RotYPrev;
					rotz = RotZPrev;
					trax = (rndtx - MouthX)*rat*0.14f;
					tray = (rndty - MouthY)*rat*0.14f;

					traz = 0.0f;
					float rat2, etim, erat;
					
					// expression animation triggered by touching the mouth
					if( AnimExOn1 ) {
						etim = (float)(currtime - AnimExStart1)/1000.0f;
						
						erat = etim/AnimExPeriod1;
						rat2 = Tools.getWave0( erat, 0.4f, 0.75f);
						
						mgains[6] += (0.4f + 0.5f*(float)Math.random())*rat2;
						mgains[5] += (0.4f + 0.5f*(float)Math.random())*rat2;
						if( erat > 1.0 ) {
							AnimExOn1 = false;
							/* clear expression gains 8 and 9 */
							nativeGetExprGain( egain);
							egain[8] = 0.0f;
							egain[9] = 0.0f;
							nativeSetExprGain( egain);
							
						}
						else {
													
							// During the first 0.3 s of the mouth-touch expression, a nod toward
							// the touch is added, capped at ±15. An offset of 0.1 with
							// RndAnimArgF1[65] = 0.5 gives 7.5*8 = 60, which is clamped to 15.
							if( etim < 0.3 ) {
								if( tou_y < mouykai ) {
									float exrotx_tmp;
									exrotx_tmp = (5.0f+5.0f*RndAnimArgF1[65])*(1.0f + 70*(mouykai - tou_y) );
									if( exrotx_tmp > exrotxmax ) {
										exrotx_tmp = exrotxmax;
									}
									rotx -= exrotx_tmp;
									if( rotx < -exrotxmax ) {
										rotx = -exrotxmax;
									}
								}
								else {
									float exrotx_tmp;
									exrotx_tmp = (5.0f + 5.0f*RndAnimArgF1[65])*(1.0f + 70*(tou_y - mouykai) );
									if( exrotx_tmp > exrotxmax ) {
										exrotx_tmp = exrotxmax;
									}
									rotx += exrotx_tmp;
									if( rotx > exrotxmax ) {
										rotx = exrotxmax;
									}
								}
								if( tou_x < MouthX ) {
									float exroty_tmp;
									exroty_tmp = (1.0f + 1.0f*RndAnimArgF1[68])*
									(1.0f + 50.0f*(MouthX - tou_x) );

									if( exroty_tmp > exrotymax ) {
										exroty_tmp = exrotymax;
									}
									roty = roty+exroty_tmp;
									if( roty > exrotymax ) {
										roty = exrotymax;
									}
								}
								else {
									float exroty_tmp;
									exroty_tmp = (1.0f + 1.0f*RndAnimArgF1[68])*
									(1.0f + 50.0f*(tou_x - MouthX) );

									if( exroty_tmp > exrotymax ) {
										exroty_tmp = exrotymax;
									}
									roty -= exroty_tmp;
									if( roty < -exrotymax ) {
										roty = -exrotymax;
									}
								}
							}
							traz += 0.2f + 0.3f*FRand();							
						}
					}
					else if( AnimExOn2 ) {
						etim = (float)(currtime - AnimExStart2)/1000.0f;
						if( etim > AnimExPeriod2 ) {
							AnimExOn2 = false;
						}
						else {
							erat = etim/AnimExPeriod2;
							float aetimh;
							// The peak time is redrawn every frame at 0.3 + 0.1*FRand() of
							// AnimExPeriod2. erat rises linearly to 1 at the peak and falls back
							// to 0 at the period's end. With period 2 and peak 0.7, erat is 0.5 at
							// both 0.35 s and 1.35 s.
							aetimh = AnimExPeriod2*(0.3f + 0.1f*FRand());

							rat2 = Tools.getWave0( erat, 0.4f, 0.75f);
							mgains[6] += (0.4f + 0.5f*(float)Math.random())*rat2;
							mgains[5] += (0.4f + 0.5f*(float)Math.random())*rat2;

							if( etim < aetimh ) {
								erat = etim/aetimh;
								if( erat > 1.0 )
									erat = 1.0f;
								NeckVibOn = false;
							}
							else {
								erat = (AnimExPeriod2-etim)/(AnimExPeriod2-aetimh);
								NeckVibOn = false;
							}
							trax += (tou_x - MouthX)*erat*0.7f;
							tray += (tou_y - MouthY)*erat*0.7f;
							rotx += (8.0f + 9.0f*RndAnimArgF1[21])*
							sinf(6.2f*(2.0f+1.8f*RndAnimArgF1[22])*(etim)/AnimExPeriod2);
							roty += (8.0f + 9.0f*RndAnimArgF1[23])*
							sinf(6.2f*(2.0f+1.8f*RndAnimArgF1[24])*(etim)/AnimExPeriod2);
						}
					}

					// invmoment 0.5: half of this frame's target, half of the previous pose.
					rotx = invmoment*rotx + (1.0f-invmoment)*RotXPrev;
					roty = invmoment*roty + (1.0f-invmoment)*RotYPrev;
					rotz = invmoment*rotz + (1.0f-invmoment)*RotZPrev;
					
					float brotx, broty, brotz;
				
					// Neck vibration while touching the mouth: particles and sounds
					if( NeckVibOn==true ) {
						nativeSetUnCnsNeckRotGain( 0.0f);
						Fuel+= 0.01f;

						// particle generation
						etrndthres = (int)(ao1interval/0.03*32.0);

						// The spawn threshold scales with the real frame interval, so particles
						// per second stay roughly constant. A 30 ms frame gives 32, which is a
						// 32/128 = 25% chance here and 32/256 = 12.5% below. A 60 ms frame doubles
						// both chances.
						etrnd = RndGen.nextInt(128);
						if(etrnd < etrndthres) {
							nativeGetFaceScale( scaletmp);
							FaceScale = scaletmp[0];

							addParticle( ptmx, ptmy, 0, FaceScale);
						}

						// particle generation
						etrndthres = (int)(ao1interval/0.03*32.0);
						etrnd = RndGen.nextInt(256);
						if(etrnd < etrndthres) {
							nativeGetFaceScale( scaletmp);
							FaceScale = scaletmp[0];
							Log.e("Face scale", "face scale = "+FaceScale);
							addParticle( ptmx, ptmy, 1, FaceScale);
						}

						brotx = rotx + (9.0f + 2.0f*RndAnimArgF1[0])*
						sinf(atim1*2*3.1*(3.5+1.0*RndAnimArgF1[1]));
						broty = roty + (2.0f + 3.0f*RndAnimArgF1[2])*
						sinf(atim1*2*3.1*(4.0+10.0*RndAnimArgF1[3]));
						brotz = rotz + (2.0f + 3.0f*RndAnimArgF1[4])*
						sinf(atim1*2*3.1*(4.0+10.0*RndAnimArgF1[5]));

						mgains[4] = 0.1f + 0.125f*(brotx);

						// Slot state codes: 2 means started here, 3 means found finished, 4 means
						// paused and rewound. This stops the idle voice so the contact sounds
						// below don't overlap it. A stop is only recorded while videoState is 2,
						// matching the recorded starts.
						for(int ii=0; ii<4; ii++) {
							int idx;
							idx = zomVoiceRecInd[ii];
							if( idx == zomVid[ ZomPlayingIndex0 ] ) {
								int stt;
								stt = zomVoiceState[ii];
								if( stt == 2) {
									boolean playing;
									playing = zomVoice[ii].isPlaying();
									if( playing == true ) {
										zomVoice[ii].pause();
										zomVoice[ii].seekTo(0);
										zomVoiceState[ii] = 4;
										if( videoState == 2 ) recordSoundStop( zomVoiceRecInd[ii] );
									}
									else {
										zomVoiceState[ii] = 3;
									}
								}
							}
						}
						// A new NT and AN sound is picked every vibrating frame. Only a slot index
						// 0..3 from getSoundAvailableIndex is used; any other value skips playback
						// for that sound.
						ZomNTPlayingIndex = RndGen.nextInt(10);
						int recind;
						recind = zomNTid[ ZomNTPlayingIndex ];

						int aind;
						aind = getSoundAvailableIndex( recind );

						if( (aind >= 0) && (aind < 4) ) {
							if( zomVoice[aind] != null ) {
								zomVoice[aind].start();
								zomVoiceState[aind] = 2;
								if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
							}
						}

						ZomANPlayingIndex = RndGen.nextInt(8);
						recind = zomANid[ZomANPlayingIndex];
						aind = getSoundAvailableIndex( recind );
						if( (aind >= 0) && (aind < 4) ) {
							if( zomVoice[aind] != null ) {
								zomVoice[aind].start();
								zomVoiceState[aind] = 2;
								if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
							}
						}

						int zbbrnd;
						zbbrnd = RndGen.nextInt(256);
						if(zbbrnd < 4 ) {
							ZomBBPlayingIndex = RndGen.nextInt(8);
							recind = zomBBid[ZomBBPlayingIndex];
							aind = getSoundAvailableIndex( recind );
							if( (aind >= 0) && (aind < 4) ) {
								if( zomVoice[aind] != null ) {
									zomVoice[aind].start();
									zomVoiceState[aind] = 2;
									if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
								}
							}
						}

						// Decreases by 0.01 per vibrating frame and never goes below zero.
						ExprGain[12] -= 0.01f;
						if( ExprGain[12] < 0.0f) ExprGain[12] = 0.0f;

						exprimp = 0.5f + 0.5f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
						ExprGain[4] = 0.5f*ExprGain[4] + 0.5f*exprimp;

						exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
						if( exprimp < 0.0 ) exprimp = 0.0f;
						ExprGain[8] =  0.5f*ExprGain[8] + 0.5f*exprimp;

						exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
						if( exprimp < 0.0f ) exprimp = 0.0f;
						ExprGain[9] =  0.5f*ExprGain[9] + 0.5f*exprimp;

						// expression offsets
						xoff = (0.25f+0.5f*FRand())*sinf(atim1*2*3.14*(2.0+2.0*FRand()));
						ExprOffX = 0.5f*ExprOffX + 0.5f*xoff;
						yoff = -brotx*0.5f*(0.4f+0.5f*FRand());
						// The vertical offset is forced non-positive.
						if(yoff > 0.0f) yoff = -yoff;
						ExprOffY = 0.5f*ExprOffY + 0.5f*yoff;
					}
					// no contact: stop the contact sounds
					else {

						brotx = rotx;
						broty = roty;
						brotz = rotz;

						for(int ii=0; ii<4; ii++) {
							int idx;
							idx = zomVoiceRecInd[ii];

							// Only the sounds most recently chosen through ZomNTPlayingIndex,
							// ZomANPlayingIndex and ZomBBPlayingIndex are matched here.
							if( (idx == zomNTid[ ZomNTPlayingIndex ]) || 
									(idx == zomANid[ ZomANPlayingIndex ]) || 
									(idx == zomBBid[ ZomBBPlayingIndex ]) ) {
								int stt;
								stt = zomVoiceState[ii];
								if( stt == 2) {
									boolean playing;
									playing = zomVoice[ii].isPlaying();
									if( playing == true ) {
										zomVoice[ii].pause();
										zomVoice[ii].seekTo(0);
										zomVoiceState[ii] = 4;
										if( videoState == 2 ) recordSoundStop( zomVoiceRecInd[ii] );
									}
									else {
										zomVoiceState[ii] = 3;
									}
								}
							}
						}
					}

					// 
					trax = invmoment*trax + (1.0f-invmoment)*TraXPrev;
					tray = invmoment*tray + (1.0f-invmoment)*TraYPrev;
					traz = invmoment*traz + (1.0f-invmoment)*TraZPrev;

					// neck motion
					rot[0] = brotx;
					rot[1] = broty;
					rot[2] = brotz;

					nativeSetNeckRot(rot);
					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					nativeSetNeckTransl(trans);

					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;
				}
				else if( AnimOn2 ) {
					NeckVibOn = false;

					float atim1, atim2, atim3;
					atim1 = ((float)(currtime - AnimStart1)/1000.0f);
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;
					// The release uses the same AnimStart1 and AnimPeriod1 as the touch animation;
					// once the period has passed, the pose is left untouched.
					if( atim1 > AnimPeriod1 ) {
						AnimOn2 = false;
					}
					else {
						float rat;
						rat = 1.0f - atim1/AnimPeriod1;
						if( rat < 0.0 ) rat = 0.0f;

						nativeSetUnCnsNeckRotGain( 0.1f);

						// rotx scales RotXPrev, which is itself rewritten every frame, so the
						// decay compounds. With RotXPrev 10 and rat 0.8, rotx is 8, then 9 after
						// the 0.5 blend.
						rotx = rat*RotXPrev;
						roty = rat*RotYPrev;
						rotz = rat*RotZPrev;

						rotx = invmoment*rotx + (1.0f-invmoment)*RotXPrev;
						roty = invmoment*roty + (1.0f-invmoment)*RotYPrev;
						rotz = invmoment*rotz + (1.0f-invmoment)*RotZPrev;
						trax = rat*TraXPrev;
						tray = rat*TraYPrev;
						traz = rat*TraZPrev;

						float brotx, broty, brotz;
						if( NeckVibOn ) {
							brotx = rotx + (4.0f + 6.0f*RndAnimArgF1[0])*
							sinf(atim1*2*3.1*(4.0+15.0*RndAnimArgF1[1]));
							broty = roty + (4.0f + 6.0f*RndAnimArgF1[2])*
							sinf(atim1*2*3.1*(4.0+15.0*RndAnimArgF1[3]));
							brotz = rotz + (4.0f + 6.0f*RndAnimArgF1[4])*
							sinf(atim1*2*3.1*(4.0+15.0*RndAnimArgF1[5]));
						}
						else {
							brotx = rotx;
							broty = roty;
							brotz = rotz;
						}

						trax = invmoment*trax + (1.0f-invmoment)*TraXPrev;
						tray = invmoment*tray + (1.0f-invmoment)*TraYPrev;
						traz = invmoment*traz + (1.0f-invmoment)*TraZPrev;

						// neck rot render
						rot[0] = brotx;
						rot[1] = broty;
						rot[2] = brotz;
						nativeSetNeckRot(rot);
						trans[0] = trax;
						trans[1] = tray;
						trans[2] = traz;
						nativeSetNeckTransl(trans);

						RotXPrev = rotx;
						RotYPrev = roty;
						RotZPrev = rotz;
						TraXPrev = trax;
						TraYPrev = tray;
						TraZPrev = traz;
					}
				}
				else if( RndAnimOn1 ) {
					// Each crz_gain is a leaky random walk. With Math.random averaging 0.5, [0]
					// and [2] settle near 0.15 and [1] near 0.35.
					crz_gain[0] = 0.5f*crz_gain[0]+0.15f*(float)Math.random();
					crz_gain[1] = 0.5f*crz_gain[1]+0.35f*(float)Math.random();
					crz_gain[2] = 0.5f*crz_gain[2]+0.15f*(float)Math.random();
					mgains[2] += crz_gain[0];
					mgains[6] += crz_gain[1];
					mgains[7] += crz_gain[2];

					float ratim1;
					ratim1 = ((float)(currtime - RndAnimStart1)/1000.0f);

					float atim1, atim2, atim3;
					atim1 = ratim1;
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;

					float brotx, broty, brotz;

					// When the period ends, the previous pose is held and the crazy voice is
					// stopped if it was started.
					if( ratim1 > RndAnimPeriod1 ) {
						RndAnimOn1 = false;
						nativeSetUnCnsNeckRotGain( 0.1f);
						rotx = RotXPrev;
						roty = RotYPrev;
						rotz = RotZPrev;
						trax = TraXPrev;
						tray = TraYPrev;
						traz = TraZPrev;

						brotx = rotx;
						broty = roty;
						brotz = rotz;
						if( ZomVoiceOn1 == true ) {
							for(int ii=0; ii<4; ii++) {
								int idx;
								idx = zomVoiceRecInd[ii];

								if( idx == zomVid[ ZomPlayingIndex10 ] ) {
									int stt;
									stt = zomVoiceState[ii];
									if( stt == 2) {
										boolean playing;
										playing = zomVoice[ii].isPlaying();
										if( playing == true ) {
											zomVoice[ii].pause();
											zomVoice[ii].seekTo(0);
											zomVoiceState[ii] = 4;
											if( videoState == 2 ) recordSoundStop( zomVoiceRecInd[ii] );
										}
										else {
											zomVoiceState[ii] = 3;
										}
									}
								}
							}

							ZomVoiceOn1 = false;
						}
					}
					else {
						// Sound restart and sound stop
						if( (ZomVoiceOn1 == false) && (NeckVibOn == true) ) {
							// Runs once per random animation, and only while the neck vibrates.
							// ZomVoiceOn1 blocks a restart until the period-end branch stops
							// zomVid[6] and clears the flag.
							for(int ii=0; ii<4; ii++) {
								int idx;
								idx = zomVoiceRecInd[ii];

								if( idx == zomVid[ ZomPlayingIndex0 ] ) {
									int stt;
									stt = zomVoiceState[ii];
									if( stt == 2) {
										boolean playing;
										playing = zomVoice[ii].isPlaying();
										if( playing == true ) {
											zomVoice[ii].pause();
											zomVoice[ii].seekTo(0);
											zomVoiceState[ii] = 4;
											if( videoState == 2 ) recordSoundStop( zomVoiceRecInd[ii] );
										}
										else {
											zomVoiceState[ii] = 3;
										}
									}
								}
							}

							ZomVoiceOn0 = false;

							Log.e("ZV", "CRAZY VOICE STARTING");
							
							ZomPlayingIndex10 = 6;
							int recind;

							recind = zomVid[ ZomPlayingIndex10 ];

							int aind;
							aind = getSoundAvailableIndex(recind);
							if( (aind >= 0) && (aind < 4) ) {
								if( zomVoice[aind] != null ) {
									zomVoice[aind].start();
									zomVoiceState[aind] = 2;
									if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
								}
							}
							ZomVoiceOn1 = true;
						}

						float exprimp;
						exprimp = 1.0f;
						ExprImposeGain = exprmom*ExprImposeGain + (1.0f-exprmom)*exprimp;

						nativeSetUnCnsNeckRotGain( 0.1f);

						atim1 = ratim1;
						atim2 = atim1*atim1;
						atim3 = atim1*atim2;
						// random motion
						int rnd;
						// For a value in 0..15: below 4 gives no motion; 4..7 follows sin(t);
						// 8..11 follows sin(t²); 12..15 follows sin(t³). The lower half of each
						// group of four takes the positive sign.
						rnd = RndAnimArg1[0];
						if( rnd < 4 ) {
							tray = 0.0f;
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 6 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							tray = (0.04f + 0.1f*RndAnimArgF1[0])*sign*
							sinf(atim1*2*3.1*(0.2+0.5*RndAnimArgF1[1]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 10 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							tray = (0.04f + 0.1f*RndAnimArgF1[0])*sign*
							sinf(atim2*2*3.1*(0.2+0.5*RndAnimArgF1[1]));
						}
						else {
							float sign;
							if( rnd < 14 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							tray = (0.04f + 0.1f*RndAnimArgF1[0])*sign*
							sinf(atim3*2*3.1*(0.2+0.5*RndAnimArgF1[1]));
						}

						rnd = RndAnimArg1[1];
						if( rnd < 4 ) {
							trax = 0.0f;
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 6 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							trax = (0.04f + 0.1f*RndAnimArgF1[2])*sign*
							sinf(atim1*2*3.1*(0.2+0.5*RndAnimArgF1[3]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 10 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							trax = (0.04f + 0.1f*RndAnimArgF1[2])*sign*
							sinf(atim2*2*3.1*(0.2+0.5*RndAnimArgF1[3]));
						}
						else {
							float sign;
							if( rnd < 14 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							trax = (0.04f + 0.1f*RndAnimArgF1[2])*sign*
							sinf(atim3*2*3.1*(0.2+0.5*RndAnimArgF1[3]));
						}

						float rotxmax, rotymax, rotzmax, rotzrand;

						rotxmax = 10.0f;
						rotymax = 10.0f;
						rotzmax = 2.0f;
						rotzrand = 3.0f;

						// rotx
						rnd = RndAnimArg1[2];
						// Here only values below 2 give a positive sign; every other branch takes
						// the negative one.
						if( rnd < 4 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim1*2*3.1*(0.3+0.8*RndAnimArgF1[5]));
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim2*2*3.1*(0.3+0.8*RndAnimArgF1[5]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim3*2*3.1*(0.3+0.8*RndAnimArgF1[5]));
						}
						else {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotx = (rotxmax + rotxmax*RndAnimArgF1[4])*sign*
							sinf(atim1*2*3.1*(0.7+0.8*RndAnimArgF1[5]));
						}


						// roty
						rnd = RndAnimArg1[3];
						if( rnd < 4 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim1*2*3.1*(0.3+0.8*RndAnimArgF1[7]));
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim2*2*3.1*(0.3+0.8*RndAnimArgF1[7]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim3*2*3.1*(0.3+0.8*RndAnimArgF1[7]));
						}
						else {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							roty = (rotymax + rotymax*RndAnimArgF1[6])*sign*
							sinf(atim1*2*3.1*(0.7+0.8*RndAnimArgF1[7]));
						}

						// rotz
						rnd = RndAnimArg1[4];
						if( rnd < 4 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim1*2*3.1*(0.3+0.8*RndAnimArgF1[9]));
						}
						else if( rnd < 8 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim2*2*3.1*(0.3+0.8*RndAnimArgF1[9]));
						}
						else if( rnd < 12 ) {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim3*2*3.1*(0.3+0.8*RndAnimArgF1[9]));
						}
						else {
							float sign;
							if( rnd < 2 ) {
								sign = 1.0f;
							}
							else {
								sign = -1.0f;
							}
							rotz = (rotzmax + rotzrand*RndAnimArgF1[8])*sign*
							sinf(atim1*2*3.1*(0.7+0.8*RndAnimArgF1[9]));
						}
						rotx = invmoment*rotx + (1.0f-invmoment)*RotXPrev;
						roty = invmoment*roty + (1.0f-invmoment)*RotYPrev;
						rotz = invmoment*rotz + (1.0f-invmoment)*RotZPrev;

						if( NeckVibOn ) {
							brotx = rotx + (2.0f + 2.0f*RndAnimArgF1[10])*
							sinf(atim1*2*3.1*(8.0+8.0*RndAnimArgF1[11]));
							broty = roty + (2.0f + 2.0f*RndAnimArgF1[12])*
							sinf(atim1*2*3.1*(8.0+8.0*RndAnimArgF1[13]));
							brotz = rotz + (2.0f + 2.0f*RndAnimArgF1[14])*
							sinf(atim1*2*3.1*(8.0+8.0*RndAnimArgF1[15]));
						}
						else {
							brotx = rotx;
							broty = roty;
							brotz = rotz;
						}
					}

					trax = invmoment*trax + (1.0f-invmoment)*TraXPrev;
					tray = invmoment*tray + (1.0f-invmoment)*TraYPrev;
					traz = invmoment*traz + (1.0f-invmoment)*TraZPrev;

					rot[0] = brotx;
					rot[1] = broty;
					rot[2] = brotz;

					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					// neck rot render
					nativeSetNeckRot(rot);
					nativeSetNeckTransl(trans);

					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;

					float exprimp = 0.5f + 0.5f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
					ExprGain[4] = 0.5f*ExprGain[4] + 0.5f*exprimp;

					exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
					if( exprimp < 0.0 ) exprimp = 0.0f;
					exprimp *= 0.4;
					ExprGain[8] =  0.5f*ExprGain[8] + 0.5f*exprimp;

					exprimp = 0.5f + 0.12f*sinf(atim1*2*3.14*(2.0+1.0*FRand()));
					if( exprimp < 0.0 ) exprimp = 0.0f;
					exprimp *= 0.4;
					ExprGain[9] =  0.5f*ExprGain[9] + 0.5f*exprimp;

					xoff = (0.25f+0.5f*FRand())*sinf(atim1*2*3.14*(2.0+2.0*FRand()));
					ExprOffX = 0.5f*ExprOffX + 0.5f*xoff;
					yoff = -brotx*0.5f*(0.4f+0.5f*FRand());
					if(yoff > 0.0) yoff = -yoff;
					ExprOffY = 0.5f*ExprOffY + 0.5f*yoff;
				}
				else if( RndAnimOn2 ) {
					float ratim2;

					float gep_maxg0, gep_maxg1, gep_maxg2, gep_maxga, gep_preg;

					ratim2 = ((float)(currtime - RndAnimStart2)/1000.0f);

					float atim1, atim2;
					atim1 = ratim2;
					atim2 = atim1*atim1;

					if( ratim2 > RndAnimPeriod2 ) {
						RndAnimOn2 = false;
						rotx = RotXPrev;
						roty = RotYPrev;
						rotz = RotZPrev;
						trax = TraXPrev;
						tray = TraYPrev;
						traz = TraZPrev;
					}

					// mgains from random parameters
					gep_maxg0 = 0.3f+RndAnimArgF1[50];
					gep_maxg1 = 0.3f+RndAnimArgF1[51];
					gep_maxg2 = 0.3f+RndAnimArgF1[52];
					// Normalises the three gesture weights to unit length. For example, 0.5, 0.8
					// and 0.4 have length about 1.025, giving 0.488, 0.781 and 0.390.
					gep_maxga = (float)Math.sqrt( gep_maxg0*gep_maxg0 +
							gep_maxg1*gep_maxg1 +
							gep_maxg2*gep_maxg2);
					gep_maxg0 /= gep_maxga;
					gep_maxg1 /= gep_maxga;
					gep_maxg2 /= gep_maxga;
					gep_preg = 0.3f+0.5f*RndAnimArgF1[53];

					// gep_preg is jittered by up to ±0.2 every frame, on top of the per-animation
					// base.
					gep_preg = gep_preg-0.2f + 0.4f*(float)Math.random();
					
					// If RndAnimArg1 is drawn from 0..15, only 1 in 16 takes the single-phase
					// gesture. The rest first run a mouth phase for RndAnimPeriodH2 seconds.
					if( RndAnimArg1[0] == 0 ) {
						float rotmom, rat, rat2, gest;
						
						rotmom = 0.9f;
						// Time is normalised to 0..1 of the period, and the gesture begins at
						// 0.65..0.75. RndAnim2SoundToBeStart makes the sound fire only once per
						// animation.
						atim1 = atim1/RndAnimPeriod2;

						gest = 0.65f + 0.1f*RndAnimArgF1[0];

						if( atim1 < gest ) {
							rat = 0.0f;
						}
						else {
							rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);

							if( RndAnim2SoundToBeStart == true ) {
								RndAnim2SoundToBeStart = false;

								int rnd;
								rnd = RndGen.nextInt(2);

								if( rnd < 4 ) {

									ZomGPPlayingIndex = rnd;
									int recind;
									recind = zomGPid[ ZomGPPlayingIndex ];
									int aind;
									aind = getSoundAvailableIndex( recind );										
									if( (aind >= 0) && (aind < 4) ) {
										if( zomVoice[aind] != null ) {
											zomVoice[aind].start();
											zomVoiceState[aind] = 2;
											if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
										}
									}
								}
							}
						}

						rat2 = rat*rat;

						mgains[0] += gep_maxg0*rat2*(0.2+0.3*RndAnimArgF1[54]);
						mgains[2] += gep_maxg1*rat2*(0.2+0.3*RndAnimArgF1[55]);
						mgains[4] += gep_maxg2*rat2*(0.2+0.3*RndAnimArgF1[56]);

						rotx = 28.0f*rat*(0.5f + 0.2f*RndAnimArgF1[15]);
						gest = 0.75f + 0.1f*RndAnimArgF1[2];

						if( atim2 < gest ) {
							rat = 0.0f;
						}
						else {
							rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);
						}
						traz = 0.1f*rat*(0.5f+0.5f*RndAnimArgF1[16]);

						rotx = (1.0f-rotmom)*rotx + RotXPrev*rotmom;
						roty = (1.0f-rotmom)*roty + RotYPrev*rotmom;
						rotz = (1.0f-rotmom)*rotz + RotZPrev*rotmom;

						rot[0] = rotx;
						rot[1] = roty;
						rot[2] = rotz;
					}
					else {
						float rotmom, rat, rat2, gest;
						rotmom = 0.9f;
						if( atim1 < RndAnimPeriodH2 ) {
							rotx = 0.0f;
							traz = 0.0f;
							rat2 = atim1/RndAnimPeriodH2;
							mgains[3] = Tools.getWave0( rat2, 0.3f, 0.7f)*gep_preg*0.35f
							+ 0.1f*(1.0f-gep_preg)*(float)Math.random();
						}
						else {
							// The second phase is renormalised to 0..1 over the remaining
							// RndAnimPeriod2 - RndAnimPeriodH2 seconds.
							atim1 -= RndAnimPeriodH2;
							atim1 = atim1/(RndAnimPeriod2-RndAnimPeriodH2);

							gest = 0.65f + 0.1f*RndAnimArgF1[0];

							if( atim1 < gest ) {
								rat = 0.0f;
							}
							else {
								rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);
								rat2 = rat*rat;
								mgains[0] += rat2*gep_maxg0*
								(0.2+0.3*RndAnimArgF1[57]);

								mgains[2] += rat2*gep_maxg1*
								(0.2+0.3*RndAnimArgF1[58]);

								mgains[4] += rat2*gep_maxg2*
								(0.2+0.3*RndAnimArgF1[59]);

								if( RndAnim2SoundToBeStart == true ) {
									RndAnim2SoundToBeStart = false;
									int rnd;
									rnd = RndGen.nextInt(2);

									if( rnd < 4 ) {
										ZomGPPlayingIndex = rnd;
										int recind;
										recind = zomGPid[ ZomGPPlayingIndex ];
										int aind;
										aind = getSoundAvailableIndex( recind);

										if( (aind >= 0) && (aind < 4) ) {
											if( zomVoice[aind] != null ) {
												zomVoice[aind].start();
												zomVoiceState[aind] = 2;
												if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
											}
										}
									}
								}
							}
							rotx = 28.0f*rat*(0.5f + 0.2f*RndAnimArgF1[15]);
							gest = 0.75f + 0.1f*RndAnimArgF1[2];

							if( atim2 < gest ) {
								rat = 0.0f;
							}
							else {
								rat = getCDWaveSE( atim1-gest, 0.01f, 0.7f);
							}
							traz = 0.1f*rat*(0.5f+0.5f*RndAnimArgF1[16]);
						}
						rotx = (1.0f-rotmom)*rotx + RotXPrev*rotmom;
						roty = (1.0f-rotmom)*roty + RotYPrev*rotmom;
						rotz = (1.0f-rotmom)*rotz + RotZPrev*rotmom;

						rot[0] = rotx;
						rot[1] = roty;
						rot[2] = rotz;
					}

					exprmom = 0.9f;
					// Momentum of 0.9 moves only 10% toward the target each frame. This keeps the
					// gesture translation from jumping.
					trax = (1.0f-exprmom)*trax + TraXPrev*exprmom;
					tray = (1.0f-exprmom)*tray + TraYPrev*exprmom;
					traz = (1.0f-exprmom)*traz + TraZPrev*exprmom;

					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					// neck rot render
					nativeSetNeckRot(rot);
					nativeSetNeckTransl(trans);

					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;

					float exprimp = getCDWaveS(atim1, 0.01f);
					exprmom = 0.9f;
					ExprGain[2] = ExprGain[2]*exprmom + (1.0f-exprmom)*exprimp;

					exprimp = (1.0f-exprimp)*0.3f;
					ExprGain[3] = ExprGain[3]*exprmom + (1.0f-exprmom)*exprimp;
				}
				else {
					NeckVibOn = false;

					float nrot[] = new float[3];
					nativeGetNeckRot( nrot);

					// Reads back the rotation the native side produced, so the next animation
					// blends from the head's actual pose.
					RotXPrev = nrot[0];
					RotYPrev = nrot[1];
					RotZPrev = nrot[2];
					
					exprmom = 0.8f;

					trax = 0.0f;
					tray = 0.0f;
					traz = 0.0f;

					// Translation eases back toward zero, keeping 80% each frame. After 10 frames
					// about 0.8^10 ≈ 0.11 of it is left.
					trax = (1.0f-exprmom)*trax + TraXPrev*exprmom;
					tray = (1.0f-exprmom)*tray + TraYPrev*exprmom;
					traz = (1.0f-exprmom)*traz + TraZPrev*exprmom;

					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;

					// set neck trans
					nativeSetNeckTransl(trans);
					float exprimp;
					exprimp = 1.0f;
					ExprImposeGain = 0.99f*ExprImposeGain + (1.0f-0.99f)*exprimp;

					nativeSetUnCnsNeckRotGain( 0.1f);
					int uczrnd;
					float uncns_snd_dur;

					// Audio parameter assignment
					int indtbl[];
					indtbl = new int[8];
					if( ZomVoiceOn0 == false ) {
						// A 15/256 ≈ 5.9% chance per frame to start an idle voice while none is
						// playing.
						uczrnd = RndGen.nextInt(256);
						if(uczrnd < 15 ) {
							// Uncons normal sound
							ZomVoiceOn0 = true;
							indtbl[0] = 0;
							indtbl[1] = 1;
							indtbl[2] = 2;
							indtbl[3] = 3;
							indtbl[4] = 4;
							indtbl[5] = 5;
							indtbl[6] = 12;
							indtbl[7] = 13;
							// nextInt(3) picks only zomVid indices 0, 1 or 2.
							ZomPlayingIndex0 = indtbl[ RndGen.nextInt(3) ];//reset

							int recind;
							recind = zomVid[ ZomPlayingIndex0 ];
							int aind;

							aind = getSoundAvailableIndex( recind );

							if( (aind >= 0) && (aind < 4) ) {
								if( zomVoice[aind] != null ) {
									zomVoice[aind].start();
									zomVoiceState[aind] = 2;
									if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
								}
								
							}
							// unCnsSoundState is set even when no slot was free to play the sound.
							unCnsSoundState = 1;
							unCnsSoundStart = time;
						}
					}
					else {
						int recind, idx;
						recind = zomVid[ ZomPlayingIndex0 ];

						// A slot that stopped playing, or was never started here, clears
						// ZomVoiceOn0, so a new idle voice can be chosen.
						for(int ii=0; ii<4; ii++) {
							idx = zomVoiceRecInd[ii];
							if( idx == recind ) {
								int stt;
								stt = zomVoiceState[ii];
								if( stt == 2) {
									boolean playing;
									playing = zomVoice[ii].isPlaying();

									if( playing == false ) {
										zomVoiceState[ii] = 3;
										ZomVoiceOn0 = false;
									}
								}
								else {
									ZomVoiceOn0 = false;
								}
							}
						}
					}// sound passage choose

					// sound gain
					if( unCnsSoundState== 1) {
						uncns_snd_dur = time - unCnsSoundStart;

						int sndind;
						// The playing idle voice picks which mouth gain slot moves: mgains 4, 5, 6
						// or 2, that is ExprGain 11, 13, 14 or 7.
						if( ZomPlayingIndex0 == 0 ) sndind = 4;
						else if( ZomPlayingIndex0 == 1 ) sndind = 5;
						else if( ZomPlayingIndex0 == 2 ) sndind = 6;
						else sndind = 2;

						float mgaintmp;
						mgaintmp = 0.7f;
						mgaintmp *= RndGen.nextFloat();

						// A random gain of up to 0.7 is damped once the voice runs past 2.7 s. At
						// 3.7 s it is halved.
						if( uncns_snd_dur > 2.7 ) mgaintmp /= 1.0f + (uncns_snd_dur - 2.7f);

						// Smoothed 0.9/0.1 so the mouth doesn't flicker with the per-frame random
						// gain.
						unCnsSoundGain = 0.9f*unCnsSoundGain + 0.1f*mgaintmp;
						mgains[sndind] = unCnsSoundGain;
					}

					for(int ii=0; ii<4; ii++) {
						int idx;
						idx = zomVoiceRecInd[ii];

						if( (idx == zomNTid[ ZomNTPlayingIndex ]) || 
								(idx == zomANid[ ZomANPlayingIndex ]) || 
								(idx == zomBBid[ ZomBBPlayingIndex ]) ) {
							int stt;
							stt = zomVoiceState[ii];
							if( stt == 2) {
								boolean playing;
								playing = zomVoice[ii].isPlaying();
								if( playing == true ) {
									zomVoice[ii].pause();
									zomVoice[ii].seekTo(0);
									zomVoiceState[ii] = 4;
									if( videoState == 2 ) recordSoundStop( zomVoiceRecInd[ii] );
								}
								else {
									zomVoiceState[ii] = 3;
								}
							}
						}
					}

					// Expressions setting
					if( !ExprShrdrOn ) {
						int rnd;
						rnd = RndGen.nextInt(256);

						// 4/256 chance per frame to start a shudder; left or right is 50/50.
						if(rnd < 4 ) {
							ExprShrdrOn = true;

							rnd = RndGen.nextInt(256);
							if( rnd < 128 ) {
								ExprShrdrLeft = true;
							}
							else {
								ExprShrdrLeft = false;
							}

							ExprShrdrAmp = 0.5f + 0.5f*FRand();
							ExprShrdrCycle = 1.5f + 2.0f*FRand();
							// Uses the same BaseTime clock as `time`, because the shudder phase
							// below subtracts it from `time`.
							ExprShrdrStart = (float)(System.currentTimeMillis() - BaseTime)/1000.0f;
						}

						exprimp = 0.5f;
						exprmom = 0.99f;
						ExprGain[8] = ExprGain[8]*exprmom + (1.0f-exprmom)*exprimp;
						ExprGain[9] = ExprGain[9]*exprmom + (1.0f-exprmom)*exprimp;

						exprmom = 0.9f;
						xoff = 0.0f;
						ExprOffX = ExprOffX*exprmom + (1.0f-exprmom)*xoff;

						yoff = 0.0f;
						yoff *= (24.0f + 4.0f*FRand());
						ExprOffY = ExprOffY*exprmom + (1.0f-exprmom)*yoff;

					}
					else {
						float atim1;
						// Phase runs 0..1 over ExprShrdrCycle seconds (1.5 + 2*FRand()), then
						// clears the flag.
						atim1 = (time - ExprShrdrStart)/ExprShrdrCycle;
						if( atim1 > 1.0 ) {
							ExprShrdrOn = false; atim1 = 1.0f;
						}

						exprmom = 0.99f;
						exprimp = getCDWaveSE(atim1, 0.3f, 0.7f);

						exprimp *= 0.25f*(1.0f + 0.1f*FRand());

						// The shudder is centred on 0.5, flipped for left, and clamped to 0..1.
						if(ExprShrdrLeft) exprimp = -exprimp;
						exprimp += 0.5f;
						if(exprimp < 0.0f) exprimp = 0.0f;
						else if( exprimp > 1.0f ) {
							exprimp = 1.0f;
						}

						ExprGain[8] = ExprGain[8]*exprmom+(1.0f-exprmom)*exprimp;

						// ExprGain[9] mirrors ExprGain[8] around 0.5, so the two always move in
						// opposite directions.
						exprimp = 1.0f-exprimp;
						ExprGain[9] = ExprGain[9]*exprmom+(1.0f-exprmom)*exprimp;

						exprmom = 0.9f;
						// The horizontal offset follows ExprGain[8]'s distance from 0.5. The
						// vertical one below is forced non-positive.
						xoff = -(ExprGain[8]-0.5f)*(26.0f+8.0f*FRand());
						ExprOffX = ExprOffX*exprmom + (1.0f-exprmom)*xoff;

						yoff = -(ExprGain[8]-0.5f);
						if(yoff > 0.0) yoff = -yoff;
						yoff *= (14.0f + 7.0f*FRand());
						ExprOffY = ExprOffY*exprmom + (1.0f-exprmom)*yoff;
					}

					if( !ExprScaryEyeOn ) {
						int rnd;
						rnd = RndGen.nextInt(256);
						if(rnd < 4 ) {
							ExprScaryEyeOn = true;
							ExprScaryEyeCycle = 1.5f + 2.0f*FRand();
							ExprScaryEyeStart = (float)(System.currentTimeMillis() - BaseTime)/1000.0f;
						}
						exprimp = 0.0f;
						exprmom = 0.99f;
						ExprGain[3] = ExprGain[3]*exprmom + (1.0f-exprmom)*exprimp;
					}
					else {
						float atim1;
						atim1 = (time - ExprScaryEyeStart)/ExprScaryEyeCycle;
						if( atim1 > 1.0f ) {
							atim1 = 1.0f;

							ExprScaryEyeOn = false;
						}

						// The scary-eye pulse peaks at 0.3 in ExprGain[3], with a 0.9 momentum.
						exprimp = getCDWaveSE( atim1, 0.05f, 0.95f)*0.3f;
						exprmom = 0.9f;
						ExprGain[3] = ExprGain[3]*exprmom+(1.0f-exprmom)*exprimp;
					}

					exprimp = 0.0f;
					exprmom = 0.99f;
					ExprGain[2] = ExprGain[2]*exprmom + (1.0f-exprmom)*exprimp;
				}
			} // No operation
			else { // Operation
				// This branch runs only on the first frame of an operation. It silences
				// everything, starts zomVid[8], and reseeds the 32 random arguments the later
				// animations read.
				if( OnOperationPrev == false) {
					// stop all voices as soon as the operation starts
					stopAllVoices();

					// sound stopped: now start the sound for DEMO
					ZomPlayingIndex10 = 8;
					int recind;
					recind = zomVid[ ZomPlayingIndex10 ];

					int aind;
					aind = getSoundAvailableIndex( recind );

					if( (aind >= 0) && (aind < 4) ) {
						if( zomVoice[aind] != null ) {
							zomVoice[aind].start();
							zomVoiceState[aind] = 2;
							if( videoState == 2 ) recordSoundStart( zomVoiceRecInd[aind], aind );
						}
					}
					// Set candidates of the seeds here
					OperationStartTime = (float)(System.currentTimeMillis() - BaseTime)/1000.0f;
					for(int i=0; i<32; i++) {
						RndAnimArg1[i] = RndGen.nextInt(16);
						RndAnimArgF1[i] = RndGen.nextFloat();
					}
				}

				// movement during operation
				else if( OnOperation ) {
					float atim1, atim2, atim3;

					// Seconds since the operation started, halved.
					atim1 = (time - OperationStartTime)/2.0f;
					atim2 = atim1*atim1;
					atim3 = atim1*atim2;

					int i = RndAnimArg1[0]&1;// spatial seedrnd

					// 
					rotx = 0.0f;
					roty = 0.0f;
					rotz = 0.0f;
					trax = 0.0f;
					tray = 0.0f;
					traz = 0.0f;
					
					ExprGain[3] = FRand()*0.3f;
					ExprGain[2] = FRand();
					ExprGain[8] = 0.2f*FRand();
					ExprGain[9] = 0.2f*FRand();

					float brotx, broty, brotz;
					// The pitch is redrawn each frame in the -15..-10 range, with random yaw and
					// roll jitter on top. That gives the shaking.
					brotx = -10.0f - 5.0f*FRand();

					broty = 5.0f*(1.0f + 0.4f*RndAnimArgF1[11])*sinf( 11.0*FRand() +
							atim1*(15.0 + 15.0*FRand() + 5.0*FRand() ) );

					brotz = 2.0f*(1.0f + 0.4f*RndAnimArgF1[12])*sinf( 12.0*FRand() +
							atim1*(15.0 + 15.0*FRand() + 5.0*FRand() ) );

					// neck rot render
					rot[0] = brotx;
					rot[1] = broty;
					rot[2] = brotz;

					nativeSetNeckRot(rot);
					trans[0] = trax;
					trans[1] = tray;
					trans[2] = traz;

					// neck trans render
					nativeSetNeckTransl(trans);

					// The stored pose stays at zero during the operation. Smoothing after it ends
					// therefore starts from neutral, not from the shaking pose.
					RotXPrev = rotx;
					RotYPrev = roty;
					RotZPrev = rotz;
					TraXPrev = trax;
					TraYPrev = tray;
					TraZPrev = traz;
				}
				else {
					// Reset rotation and translation
					RotXPrev = 0.0f;
					RotYPrev = 0.0f;
					RotZPrev = 0.0f;
					TraXPrev = 0.0f;
					TraYPrev = 0.0f;
					TraZPrev = 0.0f;
					rot[0] = RotXPrev;
					rot[1] = RotYPrev;
					rot[2] = RotZPrev;
					nativeSetNeckRot(rot);
					trans[0] = TraXPrev;
					trans[1] = TraYPrev;
					trans[2] = TraZPrev;

					// neck trans render
					nativeSetNeckTransl(trans);

					// Reset all sounds
					stopAllVoices();
				}
			} // Operation

			// Random auto-timing parameter
			int rnd; 
			boolean DecayOn;
			DecayOn = false;

			// Random animations start only while no touch, random or gesture animation is running.
			// AnimOn2 is not checked.
			if( RndAnimOn1 == false ) {
				if( RndAnimOn2 == false ) {
					if( AnimOn1 == false ) {
						DecayOn = true;
					}
				}
			}

			if( DecayOn ) {
				// Fuel grows by 0.01 per vibrating frame, so more than 300 such frames are needed.
				// After that, each frame has a 2/256 chance to start the gesture animation and
				// reset Fuel.
				if( Fuel > 3.0f ) {
					rnd = RndGen.nextInt(256);
					if(rnd < 2 ) {
						Fuel = 0.0f;
						RndAnimStart2f();
					}
				}
				else {
					// 1/6144 per frame. At 60 frames per second that averages about one random
					// animation every 100 s.
					rnd = RndGen.nextInt(6144);
					if(rnd < 1 ) {
						RndAnimStart1f();
					}
				}
			}

			
			// Expression render procedure
			
			nativeSetUnCnsExpGain( 0.0f);
			int i;
			// mgains is copied into ExprGain before all 16 slots are pushed. Anything written
			// straight into slots 5, 6, 7, 10, 11, 13, 14 or 15 earlier in the frame is lost.
			// Slots outside the table (2, 3, 4, 8, 9, 12) keep their value from frame to frame,
			// which is what lets their smoothing work.
			for(i=0; i<8; i++) {
				ExprGain[ mgains_index_table[i] ] = mgains[i];
			}

			for(i=0; i<16; i++) {
				setExpressionAtIndex( i, ExprGain[i]);
			}

			// pupil-register
			EyeDirWeight = eyedirweight;
			EyeDirX = eyedir[0];
			EyeDirY = eyedir[1];

			//
			float eyedir3[];
			eyedir3 = new float[3];
			eyedir3[0] = (float)eyedir[0];
			eyedir3[1] = (float)eyedir[1];
			// The third element carries the blend weight; 0 leaves the pupils unaffected by the
			// touch direction.
			eyedir3[2] = (float)EyeDirWeight;
			nativeImposePupilPos( eyedir3);
		}
		else {
			// STATIC draw mode
			nativeSetUnCnsNeckRotGain( 0.0f);
			rot[0] = 0.0f;
			rot[1] = 0.0f;
			rot[2] = 0.0f;
			trans[0] = 0.0f;
			trans[1] = 0.0f;
			trans[2] = 0.0f;
			nativeSetNeckRot(rot);
			nativeSetNeckTransl(trans);

			// Expressions: set all zero
			nativeSetUnCnsExpGain(0.0f);					

			for(int iii=0; iii<16; iii++) {
				setExpressionAtIndex( iii, 0.0f);
			}
		}
	}
	
	// animation states
	private boolean AnimOn1;
	private boolean AnimOn2;
	private boolean NeckVibOn;
	private boolean AnimExOn1;
	private boolean AnimExOn2;
	private boolean RndAnimOn1;
	private boolean RndAnimOn2;
	private boolean RndAnim2SoundToBeStart;

	private long AnimStart1;
	private float AnimPeriod1;
	private long AnimExStart1;
	private float AnimExPeriod1;
	private long AnimExStart2;
	private float AnimExPeriod2;

	private long RndAnimStart1;
	private float RndAnimPeriod1;
	private long RndAnimStart2;
	private float RndAnimPeriod2;
	private float RndAnimPeriodH2;

	private float RotXPrev;
	private float RotYPrev;
	private float RotZPrev;
	private float TraXPrev;
	private float TraYPrev;
	private float TraZPrev;

	private float EyeDirWeight;
	private float EyeDirX;
	private float EyeDirY;
	private float ExprGain[];
	private float ExprImposeGain;

	private float ExprOffX;
	private float ExprOffY;

	private boolean ExprShrdrOn;
	private boolean ExprShrdrLeft;
	private float ExprShrdrStart;
	private float ExprShrdrCycle;
	private float ExprShrdrAmp;
	private float ExprScaryEyeStart;
	private float ExprScaryEyeCycle;
	private boolean ExprScaryEyeOn;

	
	private int RndAnimArg1[];
	private float RndAnimArgF1[];
	private Random RndGen;

	// touch information
	public float TouchX;
	public float TouchY;
	public float TouchMoveStartTime;
	public float TouchMovePrevTime;
	private boolean OnOperation;
	private boolean OnOperationPrev;
	private float OperationStartTime;

	private float Fuel;

	private float FaceScale;

	int unCnsSoundState;
	private float unCnsSoundStart;
	float unCnsSoundGain;
	
}
