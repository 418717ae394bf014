/*
 * Turns an image from the sketch's data folder into a height field, shows it as a rotatable quad
 * mesh, and writes the same mesh to an STL file. Loading an image resizes it, sizes val to match,
 * and calls checkPixels to fill in heights. draw and rec both read val, resX, resY and meshSize.
 * The sliders, toggles and dropdown built by makeControls call back into methods with matching
 * names, and each callback updates state and recomputes heights. Export is deferred: Generate or a
 * non-arrow key sets record and zero target angles, and draw calls rec only once both eased angles
 * reach exactly zero.
 */
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Slider;

import java.io.File;

import processing.core.PApplet;
import processing.core.PImage;

public class imagetoslt0_5 extends PApplet {

	//Processing + Unlekker

	/* 
	NOTE
	All preloaded images should be black and white.
	//STL FILE
	A binary .STL file is 80 header bytes, followed by 4 bytes indicating the number of triangles in the model as an unsigned 32 bit little endian integer. After the byte indicating the number of triangles, each triangle follows as below,

	Normal vector
	Vertex 1
	Vertex 2
	Vertex 3
	Attribute Byte Count
	*/

	ControlP5 controlP5;
	PImage img;
	File dir;
	DropdownList menu;

	boolean record;
	boolean inverse;
	/**
	 * rotX and rotY are the angles drawn now; rotXT and rotYT are targets set by keys, drags and
	 * export, which draw eases toward.
	 */
	float rotY = 45;
	float rotX = 0;
	float rotYT;
	float rotXT = 30;
	int meshSize = 4;

	int resX;
	int resY;
	/**
	 * Heights indexed [x][y], one per resized image pixel, filled by checkPixels.
	 */
	float[][] val;
	boolean preloaded = false;
	float hauteur = 200;
	String filename = "example.png";
	String [] children = new String[0]; 
	boolean showGrid = false;

	public void settings() {
		size(displayWidth, displayHeight, OPENGL);
	}

	public void setup() { 
		makeControls();
		imageMode(CENTER);
		img = loadImage(filename);
		preloaded = true;

		if (img == null){
			preloaded = false;
		}

		if (preloaded){
			// IMAGE RESIZE
			if (img.width > img.height){
				// A zero dimension keeps the aspect ratio, so the longer side becomes 160, e.g.
				// 320x200 becomes 160x100.
				img.resize(160,0);
			}
			else {
				img.resize(0,160);
			}

			//IMAGE RESOLUTION
			resX = img.width;
			resY = img.height;
			val = new float[resX][resY];

			//HEIGHT MAPPING
			checkPixels();
		}
	}

	public void draw() {
		println(hauteur + " " + meshSize);
		background(0);
		if (rotXT != rotX) {
			// Each frame closes one fifth of the gap and snaps once within one degree, so the
			// angle can equal zero exactly, which the export check needs; from 30 toward 0 it goes
			// 24, 19.2, 15.36 and so on until it snaps.
			rotX += (rotXT-rotX)/5;
			if (abs(rotX -rotXT)<1) rotX = rotXT;
		}
		if (rotYT != rotY) {
			rotY += (rotYT-rotY)/5;
			if (abs(rotY -rotYT)<1) rotY = rotYT;
		}
		if (preloaded){
			// rec runs before any transform is pushed, so the exported mesh is in its own
			// coordinates, centred on the origin.
			if (record == true && rotX == 0 && rotY == 0) {
				rec();
			}

			pushMatrix();
			translate(5*width/8, height/2, -resX*meshSize);
			rotateY(radians(rotY));
			rotateX(radians(rotX));

			colorMode(HSB, 255);

			// i stops at resX/2-2 so the +1 neighbour index stays inside val; for resX 160 the
			// left corners use columns 0 to 158 and the right corners reach 159.
			for (int i = -resX/2; i<resX/2-1; i++ ) {
				for (int j = -resY/2; j<resY/2-1; j++ ) {
					beginShape();
					noFill();
					// Hue is a quarter of the height on the 0-255 HSB scale.
					stroke(val[i+resX/2][j+resY/2]/4, 255, 255);
					if (record == true && rotX == 0 && rotY == 0){
						colorMode(HSB, 255);
						fill(val[i+resX/2][j+resY/2]/4, 255, 255);
					}
					vertex(i*meshSize, j*meshSize, val[i+(resX/2)][j+(resY/2)]);
					vertex((i+1)*meshSize, j*meshSize, val[i+(resX/2)+1][j+(resY/2)]);
					vertex((i+1)*meshSize, (j+1)*meshSize, val[i+(resX/2)+1][(j+1)+(resY/2)]);
					vertex(i*meshSize, (j+1)*meshSize, val[i+(resX/2)][(j+1)+(resY/2)]);
					endShape(CLOSE);
				}
			}
			
			//OPTIONAL GRID VISIBLE DURING EDITING
			if (showGrid) {
				stroke(255);
				line(-1000,0,1000,0);
				// Grid lines are spaced 20*meshSize apart, so they scale with zoom.
				for (int i=-60*meshSize*2;i<=60*meshSize*2;i+=10*meshSize*2)
				line(i,-100*meshSize,i,100*meshSize);
				
				line(0,-1000,0,1000);
				for (int i=-60*meshSize*2;i<=60*meshSize*2;i+=10*meshSize*2)
				line(-100*meshSize,i,100*meshSize,i);
				
				pushMatrix();
				rotateX(radians(90));
				line(0,0,0,1000);
				for (int i=0;i<=60*meshSize*2;i+=10*meshSize*2)
				line(-100*meshSize,i,100*meshSize,i);
				popMatrix();
			}
			popMatrix();
		}
		fill(255);
		text("image2stl v0.5", 5.5f*width/6, height-50);
	}

	public void keyPressed() {

		switch (keyCode) {
		case LEFT:
			rotYT-=15;
			break;
		case RIGHT: 
			rotYT+=15;
			break;
		case UP:
			rotXT+=15;
			break;
		case DOWN: 
			rotXT-=15;
			break;
		// Any key other than the four arrows requests an STL export.
		default: 
			println("RECORD");

			record = true;
			rotXT = 0;
			rotYT = 0;
			break;
		}
	}

	//DATA MAPPING
	public void checkPixels(){
		println(meshSize + " " + hauteur);
		if (preloaded == false) return;
		for (int i = 0; i<resX; i++ ) {
			for (int j = 0; j<resY; j++ ) {
				if (inverse == false)
					val[i][j] = ((-brightness(img.get(i, j))) + 255)*hauteur*meshSize/width;
				else 
					val[i][j] = (brightness(img.get(i, j)))*hauteur*meshSize/width;
			}
		}
	}

	//STL FILE EXPORT
	public void rec() {
		// The name keeps the image extension, e.g. example.png.stl; every shape drawn until endRaw
		// goes into the file.
		beginRaw("unlekker.data.STL", filename + ".stl"); // Start recording using STL format
		println("begin");
		colorMode(HSB, 255);
	
		for (int i = -resX/2; i<resX/2-1; i++ ) {

			for (int j = -resY/2; j<resY/2-1; j++ ) {
				beginShape();
				noFill();
				stroke(val[i+resX/2][j+resY/2]/4, 255, 255);
				// When called from draw this check holds, so the quads are recorded with a fill.
				if (record == true && rotX == 0 && rotY == 0){
					colorMode(HSB, 255);
					fill(val[i+resX/2][j+resY/2]/4, 255, 255);

				}
				vertex(i*meshSize, j*meshSize, val[i+resX/2][j+resY/2]);

				vertex((i+1)*meshSize, j*meshSize, val[i+resX/2+1][j+resY/2]);

				vertex((i+1)*meshSize, (j+1)*meshSize, val[i+resX/2+1][(j+1)+resY/2]);

				vertex(i*meshSize, (j+1)*meshSize, val[i+resX/2][(j+1)+resY/2]);

				endShape(CLOSE);
			}
		}
		endRaw(); // Finish the recording 
		// Clearing the flag stops draw from exporting again on the next frame.
		record = false;
	}

	//ROTATION WITH MOUSE
	public void mouseDragged() {
		// Drags over the left 200 pixels, where the controls sit, do not rotate; both branches add
		// the mouse delta to the target angle.
		if (mouseX>200) {
			if (pmouseX<mouseX) {
				rotYT+=(mouseX-pmouseX);
			} 
			else { 
				rotYT-=(pmouseX - mouseX);
			}
			if (pmouseY<mouseY) {
				rotXT-=(mouseY-pmouseY);
			} 
			else {
				rotXT+=(pmouseY-mouseY);
			}
		}
	}

	//CONTROLER
	public void makeControls() {

		//HEIGHT SLIDER
		controlP5 = new ControlP5(this);
		// The name binds the slider to the hauteur method, with a range of 0 to 60 and a start
		// value of 20.
		controlP5.addSlider("hauteur", 0, 60, 20, 25, 260, 150, 15);
		
		// ZOOM SLIDER
		controlP5.addSlider("zoom", 1, 10, 6, 25, 300, 150, 15);
		
		//SAVE STL BUTTON
		controlP5.addBang("Generate", 25, 440, 15, 15);

		Slider s1 = (Slider)controlP5.controller("hauteur");
		s1.setLabel("hauteur en mm");
		s1.setNumberOfTickMarks(61);
		Slider s2 = (Slider)controlP5.controller("zoom");
		s2.setNumberOfTickMarks(9);
		
		// INVERT CHECKBOX
		controlP5.addToggle("invert", false, 25, 340, 15, 15);
		// BORDERS CHECKBOX
		controlP5.addToggle("border", false, 25+50, 340, 15, 15 );
		// SHOW GRID VISIBLE DURING EDITING
		controlP5.addToggle("grid", false, 25, 380, 15, 15 );
		
		// IMAGE SELECT DROPDOWN LIST
		menu = controlP5.addDropdownList("myList", 25, 100, 150, 120);
		menu.setItemHeight(18);
		menu.setBarHeight(15);
		menu.captionLabel().toUpperCase(true);
		menu.captionLabel().set("SOMETHING ELSE ...");
		menu.captionLabel().style().marginTop = 3;
		menu.valueLabel().style().marginTop = 3;

		createFolderMenu();
	}

	// CONTROLER UPDATES
	public void hauteur(float theValue) {
		// The default of 20 gives 200, matching the field's initial value.
		hauteur = theValue*10;
		checkPixels();
		println("Setting Height to " + theValue);
	}

	public void zoom(int theValue) {
		// meshSize scales both quad spacing and height, since checkPixels multiplies by it.
		meshSize = theValue;
		checkPixels();
		println("Setting Zoom to " + theValue);
	}

	public void controlEvent(ControlEvent theEvent) {
		// The dropdown is the only group built here, so a group event is an image choice, and its
		// string value is used as the file name.
		if (theEvent.isGroup()) {
			println(theEvent.group().stringValue()+" from ");
			filename = theEvent.group().stringValue();
			img = loadImage(filename);

			if (img == null){
				preloaded = false;
			}
			else preloaded = true;

			if (preloaded){
				imageMode(CENTER);

				// IMAGE RESIZE
				if (img.width > img.height){
					img.resize(160,0);
				}
				else {
					img.resize(0,160);
				}

				// IMAGE RESOLUTION
				resX = img.width;
				resY = img.height;
				val = new float[resX][resY];

				//HEIGHT MAPPING
				checkPixels();
			}
		}
	}

	public void invert(boolean theFlag) {
		if (theFlag==true) {
			inverse = true;
		} 
		else {
			inverse = false;
		}
		checkPixels();
		println("Invert Colors");
	}

	public void grid(boolean theFlag) {
		if (theFlag==true) {
			showGrid = true;
		} 
		else {
			showGrid = false;
		}
	}

	public void border(boolean theFlag){
		if (theFlag==true) {
			if (preloaded == false) return;
			img.loadPixels();
			// Blackens a one-pixel frame: the left column from i%width, the top row, the bottom
			// row, and the right column as the pixel just before each row start.
			for (int i=0; i<img.pixels.length; i++) { 
				if ( i%img.width==0)
					img.pixels[i] = color( 0,0,0 );
				if ( i<img.width)
					img.pixels[i] = color( 0,0,0 );
				if ( i>img.pixels.length-img.width)
					img.pixels[i] = color( 0,0,0 );
				if ( i%img.width==0 && i >0)
					img.pixels[i-1] = color( 0,0,0 );
			} 
			img.updatePixels(); 
			checkPixels();

		} 
		else {
			// Unticking reloads the file to drop the painted frame, then resizes and remaps it as
			// a new load does.
			img = loadImage(filename); 
			if (img == null){
				preloaded = false;
			}
			else preloaded = true;
			if (preloaded){
				// IMAGE RESIZE
				if (img.width > img.height){
					img.resize(160,0);
				}
				else {
					img.resize(0,160);
				}

				// IMAGE RESOLUTION
				resX = img.width; 
				resY = img.height;
				val = new float[resX][resY];

				//HEIGHT MAPPING
				checkPixels();
			}
		}
		println("Set Borders");
	}

	/**
	 * Only requests the export; draw writes the file once the view has eased to zero rotation.
	 */
	public void Generate(){
		println("Start Recording");
		// SAVE STL TO DATA FOLDER
		record = true;
		rotXT = 0;
		rotYT = 0;
	}

	public void createFolderMenu(){
		dir = new File(sketchPath() + "/data"); 

		String [] list = dir.list();

		if (list != null)

			for (int i=0; i<list.length; i++) { 
				String filename = list[i];

				//SHOW ONLY IMAGES IN DATAFOLDER!
				//JPG, JPEG, PNG

				String[] part = split(filename, ".");
				if (part.length>1){
					if (part[1].equals("jpg") || part[1].equals("jpeg") || part[1].equals("png"))
						menu.addItem(filename, i);
				}
			}
	}

	static public void main(String[] passedArgs) {
		// --present runs the sketch full-screen on a black background.
		String[] appletArgs = new String[] { "--present", "--bgcolor=#000000", "--stop-color=#000000", "imagetoslt0_5" };
		PApplet.main(appletArgs);
	}
}
