/*
 * Full-screen preview of a picture drawn over a theme frame. setImageUrl clears the previous
 * picture and starts a PreviewLoader thread. The loader fetches the picture from the album store
 * by one of several routes (cached pixels, an album view, the JPEG's embedded thumbnail, a thumb
 * folder, a block-reduced decode or the raw file bytes). It fits the picture into 85% of the
 * screen, rotates it when its orientation and mirror disagree, and makes this canvas current so
 * paint runs. skipLoading sets the volatile skipped flag that the loader checks between steps,
 * stops any decode and shows the canvas itself. paint draws the scaled theme and then the centred
 * image or a message, and commandAction maps commands per mode to numbered controller actions.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImagePreviewCanvas extends Canvas implements CommandListener {
	
	private Image theme;
	/**
	 * Mode 1 shows the selected theme and handles ok, start and exit; mode 2 shows the default
	 * frame and handles only exit.
	 */
	private int mode;
	
	/**
	 * Set to this in the constructor; it is the display made current when loading ends or is
	 * skipped.
	 */
	private Canvas parentCanvas;

	/**
	 * When true, the theme is turned 90 degrees before scaling and the loader's orientation rule
	 * is inverted.
	 */
	private boolean mirror;
	private int imageX;
	private int imageY;
	
	/**
	 * paint draws nothing while false; the loader sets it at start, and commandAction clears it
	 * for every command except start.
	 */
	private boolean visible;
	
	private String imageUrl;
	/**
	 * Written by skipLoading on the UI thread and read by the loader thread, hence volatile.
	 */
	private volatile boolean skipped;

	private ActionHost controller;
	private Command startCommand;
	
	private PreviewLoader loader;
	
	private Logger log;

	private String themeName;
	private Image image;
	/**
	 * Raw file bytes used for the final createImage when no other route produced an image.
	 */
	private byte[] imageData;

	/**
	 * The first command starts the theme selection. The canvas handles its own commands and is its
	 * own parent canvas.
	 */
	public ImagePreviewCanvas(ActionHost controller, Logger log, int mode, Command[] commands) {
		this.controller = controller;
		this.log = log;
		this.mode = mode;
		this.parentCanvas = this;
		// commands must hold at least one element; the first is the start command.
		startCommand = commands[0];
		for (int i = 0; i < commands.length; i++) {
			addCommand(commands[i]);
		}
		setCommandListener(this);
	}

	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
		
		// background
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);
		
		// Theme image
		try {
			
			// In mode 1 the theme is rebuilt from themeName on every paint, because it is released
			// after drawing.
			if (mode == 1) {
				setTheme(themeName);
				
			} else if (mode == 2) {
				theme = null;
			}
			
			if (theme == null) {
				try {
					theme = Image.createImage("/no_theme_frame.png");
					
				} catch (IOException ex) {
					log.error("paint(), IOException: "+ex);
				}
				
				imageX = 0;
				imageY = 0;
			}
			
			if (mirror) {
				// The rotated buffer has the theme's width and height swapped to hold the
				// 90-degree turn.
				Image rotatedTheme = Image.createImage(theme.getHeight(), theme.getWidth());
				rotatedTheme.getGraphics().drawRegion(theme, 0, 0, theme.getWidth(), theme.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
				theme = rotatedTheme;
				rotatedTheme = null;
			}
			
			theme = ImageScaler2.scale(theme, w, h);
			
			g.drawImage(theme, 0, 0, 0);
			// Only the scaled copy is kept while painting; dropping it frees memory before the
			// image is drawn.
			theme = null;
			
		}  catch (OutOfMemoryError error) {
			log.error("paint(), #1 OutOfMemoryError:" +error);
			
			// After a memory error the image is dropped, so the message branch below is drawn
			// unless the load was skipped.
			image = null;
		}
			
		// image
		try {
			
			log.debug("paint() _image="+image);
			log.debug("paint() _theme="+theme);
			
			// The skip message takes precedence over any image already loaded.
			if (skipped) {
				Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(f);
				int my = 20;
	    		int mh = g.getFont().getHeight();
	    		g.setColor(0, 0, 0);
				g.drawString("Loading preview", 40, my+mh*2, 0);
				g.drawString("image was skipped.", 40, my+mh*3, 0);
				my+=mh*5;
				try {
					g.drawImage(Image.createImage("/imgerror.png"), getWidth()/2, my, Graphics.HCENTER | Graphics.TOP);
				} catch( java.io.IOException e ) {
					log.error("Standard error image could not be loaded!");
				}
			} else if (image != null) {
				
				// Recentred from the image's real size, replacing the box origin the loader
				// stored.
				imageX = (w - image.getWidth()) / 2;
				imageY = (h - image.getHeight()) / 2;
				
				g.drawImage( image, imageX, imageY, 0 );
				
				return;
			} else {
			    
			    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(f);
			    int my = 20;
	    		int mh = g.getFont().getHeight();
	    		g.setColor(0, 0, 0);
	    		
	    		g.drawString("Preview picture could not ", 20, my, 0);
	    		g.drawString("be loaded because of big ", 20, my+mh, 0);
	    		g.drawString("picture size.", 20, my+mh*2, 0);
	    		g.drawString("This does not affect ", 20, 20+mh*3, 0);
	    		g.drawString("sending negatively.", 20, 20+mh*4, 0);
	    		my+=mh*5;
				try {
					g.drawImage(Image.createImage("/imgerror.png"), getWidth()/2, my, Graphics.HCENTER | Graphics.TOP);
					
				} catch( java.io.IOException e ) {
					log.error("Standard error image could not be loaded!");
				}
				
			}
			
		} catch (OutOfMemoryError error) {
			log.error("paint(), #2 OutOfMemoryError:" +error);
		} 
	}

	public void commandAction(Command c, Displayable d) {
		// Every command hides the canvas; only the start command shows it again.
		visible = false;
		if (mode == 1) {
			if (c == Commands.okCommand) {
				controller.performAction(25);
				
			} else if (c == startCommand) {
				visible = true;
				controller.performAction(24);
				
			} else if (c == Commands.exitCommand) {
				
				image = null;
				imageData = null;
				theme = null;

				// Exit leads to a different action per controller flag; other flags only free the
				// buffers.
				if (controller.getFlag() == 40) {
					controller.performAction(21);
					
				} else if (controller.getFlag() == 41) {
					controller.performAction(50);
					
				} 
			} 
			
		} else if (mode == 2) {
			if (c == Commands.exitCommand) {
				image = null;
				imageData = null;
				theme = null;
				// The large buffers were just dropped, so a collection is requested before
				// leaving.
				System.gc();
				controller.performAction(0);
			}
		}
	}

	public void setImageUrl(String value) {
		// Both sources are cleared first, so neither paint nor the loader sees the previous
		// picture.
		this.imageData = null;
		this.image = null;

		imageUrl = value;
		
		startLoading();
	}

	/**
	 * Stores the bytes only; nothing is loaded until startLoading runs, and the loader uses them
	 * on its fallback path.
	 */
	public void setImageData(byte[] bs) {
		this.image = null;
		imageData = bs;
	}

	public void setTheme(String uid) {
		themeName = uid;
		
		PostcardWizard wizard = (PostcardWizard)controller;
		Vector skins = wizard.getPresenter().getThemes(wizard.getProductId());
		
		int skinMax = skins.size();

		// Takes the skin whose entry 1 equals uid and decodes the Base64 image in entry 4; a later
		// match overwrites an earlier one, and no match leaves theme unchanged.
		for (int i=0; i < skinMax; ++i) {
			String skin[] = (String[])skins.elementAt(i);
			
			if( skin[1].equals( uid) ) {
				byte data[] = Base64Coder.decode(skin[4]);
				theme = Image.createImage( data, 0, data.length );
			}
		}
		
		// These two ids override any skin match: "1" gives no theme, so paint uses the default
		// frame, and "4" gives a small filled image.
		if (uid.equals("1")) {
			theme = null;
		} else if (uid.equals("4")) {
			theme = Image.createImage(25, 20);
			Graphics g = theme.getGraphics();
			g.setColor(0xF4, 0x7C, 0x1F);
			g.fillRect(0, 0, getWidth(), getHeight());
			
		}
	}
	
	public void startLoading() {
		
		// Cleared before the thread starts, so a skip that comes before it runs still counts.
		skipped = false;
		// The loader reference is replaced, so skipLoading cancels only the newest load.
		loader = new PreviewLoader(this);
		Thread t = new Thread( loader );
		t.start();
	}
	
	private static class PreviewLoader implements Runnable {
		
		/**
		 * Set on the loader thread and read by cancel from another thread.
		 */
		private volatile JpegImageDecoder decoder;
		
		private final ImagePreviewCanvas owner;
		
		private PreviewLoader(ImagePreviewCanvas owner) {
			
			this.owner = owner;
		}
		
		/**
		 * Runs on its own thread. skipped is checked between costly steps so skipLoading can
		 * abandon it. Returns inside the try skip the final setCurrent; after a skip skipLoading
		 * performs it itself, otherwise the return does.
		 */
		public void run() {
			// load image
			
			owner.visible = true;
			
			try {
				PhotoboxModel model = owner.controller.getAlbumStore();
				int flag = owner.controller.getFlag();
				
				if (owner.skipped)
					return;
				
				// The target box is 85% of the screen. Example: 320x240 gives 272x204, centred at
				// 24,18.
				int iw = owner.getWidth() * 85 / 100;
				int ih = owner.getHeight() * 85 / 100;
				
				owner.imageX = (owner.getWidth() - iw) / 2;
				owner.imageY = (owner.getHeight() - ih) / 2;
				
				if( owner.skipped ) {
					return;
				}
				
				// Flag 40 or mode 2 use the album routes; any other flag relies on imageData,
				// decoded at the fallback below.
				if (flag == 40 || owner.mode == 2) {
					
					if (model.hasImage(owner.imageUrl)) {
						
						int[] pixels = PixelConverter.toPixels( model.getImageBytes(owner.imageUrl) );
						int[] size = model.getImageSize(owner.imageUrl);
						
						owner.image = Image.createRGBImage(pixels, size[0], size[1], false);
						
					} else {
						// In thumbnail mode 14 the box is fitted to a 3:4 shape and the album view
						// loads at that size. The canvas is shown at once, skipping the rotation
						// step. Example: 272x204 gives k1 1.333 not below 0.75, so 153x204.
						if (OnlineAlbum.thumbnailMode == 14) {
							
							float k1 = (float)iw/ih;
							float k2 = 0.75F;
							
							int iwt = iw;
							int iht = ih;
							
							if (k1 < k2) {
								iht = (int)(iw / k2);
							} else {
								iwt = (int)(ih * k2);
							}
							
							AlbumView settingsView = AlbumViewFactory2.createAlbumView(OnlineAlbum.thumbnailMode, owner.controller.getAlbumStore());
							
							owner.image = settingsView.loadImage(owner.imageUrl, iwt, iht);
							owner.controller.getDisplayController().setCurrent(owner.parentCanvas);
							return;
						}
						if (OnlineAlbum.supportsThumbnail) {
							
							int size = model.getFileSize(owner.imageUrl);
							
							// An unknown size ends loading and shows the canvas without an image.
							if (size == -1) {
								owner.controller.getDisplayController().setCurrent(owner.parentCanvas);
								return;
							}
							
							// Only the first 10 KB are searched for the embedded thumbnail;
							// smaller files are read whole.
							int maxSize = 10 * 1024;
							
							byte[] imageBytes = null;

							if (owner.skipped)
								return;
							byte[] data;
							if (size > maxSize) {
								data = model.getFileData(owner.imageUrl, 0, maxSize);
								
							} else {
								data = model.getFileData(owner.imageUrl, 0, size);
								
							}

							if (data == null) {
								owner.controller.getDisplayController().setCurrent(owner.parentCanvas);
								return;
							}

							if( owner.skipped )
								return;
							ByteArrayInputStream is = new ByteArrayInputStream(data);
							data = null;
        					imageBytes = JpegThumbnail.extract(is);
							
							if( owner.skipped )
								return;
							
							// With no embedded thumbnail, the whole file is read instead.
							if( imageBytes == null ) {
								imageBytes = model.readFile( owner.imageUrl );
							}

							if (imageBytes == null) {
								owner.controller.getDisplayController().setCurrent(owner.parentCanvas);
								return;
							}
							
							if( owner.skipped )
								return;

							owner.image = Image.createImage(imageBytes, 0, imageBytes.length);
							imageBytes = null;
							
							
						} else if (OnlineAlbum.phoneManufacturer.equals("samsung")) {
								
								// The same file name is read from a "thumb/" folder beside it.
								// Example: "a/b/c.jpg" reads "a/b/thumb/c.jpg".
								int slash = owner.imageUrl.lastIndexOf('/');
								owner.log.debug("ImageLoader.run() lastIndexOfSeperator="+slash);
								
								String upUrl = owner.imageUrl.substring(0, slash + 1);
								owner.log.debug("ImageLoader.run() folder="+upUrl);

								String file = owner.imageUrl.substring(slash+1, owner.imageUrl.length());
								owner.log.debug("ImageLoader.run() file="+file);
								
								byte[] data = model.readFile(upUrl+"thumb/"+file);

								owner.image = Image.createImage(data, 0, data.length);
								data = null;
								
						} else {
							// Reads the whole file. Pictures over the maximum size are decoded to
							// one pixel per 8x8 block. Smaller ones leave image null, so the
							// fallback below builds them from imageData.
							decoder = new JpegImageDecoder();
							
							owner.imageData = model.readFile(owner.imageUrl);
							InputStream in = new ByteArrayInputStream(owner.imageData);
							if (owner.imageData == null)
								return;
							
							int[] resolution = decoder.extractResolution(in);
							
							// large file?
							if (owner.skipped)
								return;
							if (resolution != null) {
								if (resolution[0] > OnlineAlbum.maximumJpegWidth
										|| resolution[1] > OnlineAlbum.maximumJpegHeight) {
									
									decoder.decode(owner.imageData);
									
									owner.imageData = null;
									
									int[] pixels = decoder.getPixels();
									int w2 = decoder.getWidth();
									int h2 = decoder.getHeight();
									decoder = null;
									
									if (owner.skipped)
										return;
									
									owner.image = Image.createRGBImage(pixels, w2, h2, false);
									pixels = null;
								}
							}
							decoder = null;
						}
					}
				}
				
				if( owner.skipped ) {
					return;
				}
				
				// Flag 41 always decodes imageData directly, as do routes that left no image.
				if( owner.image == null || flag==41 ){
					
					owner.image = Image.createImage(owner.imageData, 0, owner.imageData.length);
					
				}
					
				if( owner.skipped ) {
					return;
				}
				
				// The raw bytes are freed once decoded.
				owner.imageData = null;
				
				int width = owner.image.getWidth();
				int height = owner.image.getHeight();
				
				owner.log.debug("ImageLoader.run(), imageWidth="+width);
				owner.log.debug("ImageLoader.run(), imageHeight="+height);
				
					// Unless mirrored, a portrait image is fitted into the box with its sides swapped,
					// as it is drawn rotated. Example: 480x640 into 272x204 gives k2 0.75 < k1 1.333,
					// so 153x204, rotated to 204x153.
					if (height > width && !owner.mirror) {
						int tmpWidth = iw;
						iw = ih;
						ih = tmpWidth;
						
					}
					
					float k1 = (float)iw/ih;
					float k2 = (float)width/height;
					
					int iwt = iw;
					int iht = ih;
					
					// k1 below k2 means the image is wider in shape than the box, so the width is
					// kept and the height reduced; otherwise the height is kept and the width
					// reduced.
					if (k1 < k2) {
						iht = (int)(iw / k2);
						
					} else {
						iwt = (int)(ih * k2);
						
					}

					if( owner.skipped ) {
						return;
					}
				
				// Landscape or square without mirror, or portrait or square with mirror, is only
				// scaled. Otherwise it is scaled and drawn rotated into a buffer of swapped size.
				if( (height>=width && owner.mirror) || (height<=width && !owner.mirror) ) {
					owner.image = ImageScaler2.scale(owner.image, iwt, iht);
					
				} else {
					owner.image = ImageScaler2.scale(owner.image, iwt, iht);
					
					Image preImage = Image.createImage(owner.image.getHeight(), owner.image.getWidth());
					
					/* begin rotate */
					if( owner.skipped ) {
						return;
					}

					// A portrait image without mirror turns by 270 degrees and a landscape one
					// with mirror by 90; square images take the branch above.
					if (height>width && !owner.mirror) {
						
						preImage.getGraphics().drawRegion(
								owner.image, 0, 0, owner.image.getWidth(), owner.image.getHeight(),
								Sprite.TRANS_ROT270, 0, 0, 0 );
						
					} else if (height<width && owner.mirror) {
						
						preImage.getGraphics().drawRegion(
								owner.image, 0, 0, owner.image.getWidth(), owner.image.getHeight(),
								Sprite.TRANS_ROT90, 0, 0, 0 );
						
					}
					/* end rotate */
					
					// Assign preImage to the image
					owner.image = preImage;
					preImage = null;
				}
				
			} catch( OutOfMemoryError e ) {
				
				// Memory errors drop the image so paint shows the message; other exceptions keep
				// whatever image was set.
				owner.log.error("loadImage(), OutOfMemoryError: "+e);
				owner.image = null;
				
			} catch( Exception e ) {
				owner.log.error("loadImage(), Exception: "+e);
				
			} 
			// Reached after normal completion and after caught errors; showing the canvas triggers
			// paint.
			owner.controller.getDisplayController().setCurrent(owner.parentCanvas);
		}
		
		public void cancel() {
			
			// The decoder is read once into a local because the loader thread may clear the field
			// at the same time.
			JpegImageDecoder current = decoder;
			if (current != null) {
				current.stop();
				decoder = null;
			}
			owner.log.debug("stop(), leave method");
		}
	}
	
	public void skipLoading() {
		// Set before cancelling, so a loader returning from an interrupted decode sees the skip
		// and leaves the display alone. startLoading must have run first, because loader is used.
		skipped = true;
		loader.cancel();
		controller.getDisplayController().setCurrent(parentCanvas);
	}
}
