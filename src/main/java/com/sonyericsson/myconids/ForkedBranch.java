package com.sonyericsson.myconids;

import javax.microedition.lcdui.Graphics;

/**
 * First level, forked branch (with multiple end points).
 */
public final class ForkedBranch extends Branch{
	
	// Extra branch to facilitate increased number of branches from the main branch
	Branch thirdBranch;
	// Offset and end point of the child being placed; after the constructor, those of the last child
	int offsetX, offsetY, endX, endY;
	
	public ForkedBranch(int startX, int deltaX, int startY, int deltaY, int axialBase, int treeIndex){
		
		super( startX, deltaX, startY, deltaY, axialBase, treeIndex );
		
		// Three children, fanned out by angleStep
		int Delta = ScreenConfig.branchLength;
		// Children are fanned from angleStep to the left of the base direction down to angleStep
		// to the right, one step apart. With angleStep 45 and axialBase 0 the angles are -45, -90
		// and -135.
		int axialDelta = axialBase - 90 + ScreenConfig.angleStep;
		offsetX = (int) ( Delta * Trig.cos( axialDelta ) );
		offsetY = (int) ( Delta * Trig.sin( axialDelta ) );
		// endX and endY are reused for each child; only the last child's end point remains after
		// the constructor.
		endX = this.posX + offsetX;
		endY = this.posY + offsetY;

		// Each child starts at its own end point and keeps its offset, which draw uses to animate
		// the connecting line.
		leftChild = new Branch( endX, offsetX, endY, offsetY, axialDelta, treeIndex );
		
		axialDelta -= ScreenConfig.angleStep;
		offsetX = (int) ( Delta * Trig.cos( axialDelta ) );
		offsetY = (int) ( Delta * Trig.sin( axialDelta ) );
		endX = this.posX + offsetX;
		endY = this.posY + offsetY;

		rightChild = new Branch(endX, offsetX, endY, offsetY, axialDelta, treeIndex );

		axialDelta -= ScreenConfig.angleStep;
		offsetX = (int) ( Delta * Trig.cos( axialDelta ) );
		offsetY = (int) ( Delta * Trig.sin( axialDelta ) );
		endX = this.posX + offsetX;
		endY = this.posY + offsetY;

		thirdBranch = new Branch(endX, offsetX, endY, offsetY, axialDelta, treeIndex );
		
	}
	
	/**
	 * Number of generations grown means an increase in the number of levels of children
	 */
	public final void grow(){
		// All levels grow if there is at least one level to grow
		if(this.leftStage > 0){
			// Children grow only once this level has been drawn at least once, so a new level
			// starts one generation after its parent.
			this.leftChild.grow();
			this.rightChild.grow();
			this.thirdBranch.grow();
		}
		// Growth of this level terminates at level 3
		if(this.leftStage < 3)
			this.leftStage++;
	}

	/**
	 * Draws this branch and its mirror image.
	 * If leftStage equals 1, the lines to the children grow with the frame count.
	 * Otherwise draws full lines and calls the drawing method of its children.
	 * @param	graphics	Graphics context
	 * @param	frame		Iteration in main game-loop
	 */
	public final void draw(Graphics graphics, int frame){
		graphics.setColor( this.color );

		// Partially grown lines towards each child
		if( this.leftStage == 1 ){
			// frame runs from 0 to 9, so each line grows in tenths of the child offset; with
			// deltaX 13 and frame 5 the line reaches 6 pixels. Integer division truncates toward
			// zero for negative offsets.
			graphics.drawLine(this.posX,
				this.posY,
				this.posX + ( this.leftChild.deltaX * frame / 10 ),
				this.posY + ( this.leftChild.deltaY * frame / 10 ));

			graphics.drawLine(this.posX,
				this.posY,
				this.posX + ( this.rightChild.deltaX * frame / 10 ),
				this.posY + ( ( this.rightChild.deltaY * frame / 10 ) ) );

			graphics.drawLine(this.posX,
				this.posY,
				this.posX + ( this.thirdBranch.deltaX * frame / 10 ),
				this.posY + ( ( this.thirdBranch.deltaY * frame / 10 ) ) );

			// The mirror image is drawn from mirroredY with the vertical offset subtracted, flipping
			// it about the base line.
			graphics.drawLine(this.posX,
				this.mirroredY,
				this.posX + ( this.leftChild.deltaX * frame / 10 ),
				this.mirroredY - ( this.leftChild.deltaY * frame / 10 ) );

			graphics.drawLine(this.posX,
				this.mirroredY,
				this.posX + ( this.rightChild.deltaX * frame / 10 ),
				this.mirroredY - ( ( this.rightChild.deltaY * frame / 10) ) );

			graphics.drawLine(this.posX,
				this.mirroredY,
				this.posX + ( this.thirdBranch.deltaX * frame / 10 ),
				this.mirroredY - ( ( this.thirdBranch.deltaY * frame / 10 ) ) );
		} else if (this.leftStage > 1){
			// Full lines end at the child start points, which the constructor set to this branch's
			// start plus the child offset.
			graphics.drawLine(this.posX, this.posY, this.leftChild.posX, this.leftChild.posY);
			graphics.drawLine(this.posX, this.mirroredY, this.leftChild.posX, this.leftChild.mirroredY);
			this.leftChild.draw(graphics, frame);
	
			graphics.drawLine(this.posX, this.posY, this.rightChild.posX, this.rightChild.posY);
			graphics.drawLine(this.posX, this.mirroredY, this.rightChild.posX, this.rightChild.mirroredY);
			this.rightChild.draw(graphics, frame);

			graphics.drawLine(this.posX, this.posY, this.thirdBranch.posX, this.thirdBranch.posY);
			graphics.drawLine(this.posX, this.mirroredY, this.thirdBranch.posX, this.thirdBranch.mirroredY);
			this.thirdBranch.draw(graphics, frame);
		}
	}

	/**
	 * Determines if pointer clicks on this branch.
	 * Iterates recursively through the tree.
	 * @param x	User's pointer x location
	 * @param y	User's pointer y location
	 * @return	True if pointer is within 10 pixels of the start of this branch or hits a child, False otherwise
	 */
	public final boolean hitTest(int x, int y){
		// Point is inside of circle
		int xd, yd;
		xd = this.posX - x;
		yd = this.posY - y;
		// 100 is a radius of 10 pixels squared, compared without a square root. The radius does
		// not change with the screen size.
		if(xd * xd + yd * yd <= 100){ // SIZE DEPENDENT
			return true;
		} else {
			// Recursive check of children to see if any of them have been tapped
			boolean intersection = false;
			// Checks stop at the first child that reports a hit.
			intersection = this.leftChild.hitTest(x, y);
			if(!intersection){
				intersection = this.rightChild.hitTest(x, y);
			}
			if(!intersection){
				intersection = this.thirdBranch.hitTest(x, y);
			}
			return intersection;
		}
	}
	
	/**
	 * Does nothing for a forked branch.
	 */
	public final void mature(){
	}
	
	/**
	 * Calculates color of branch.
	 * Takes account of current palette (for time of day) and the horizontal position.
	 */
	public final void updateColor(){
		// Determine color based on the palette
		int r  = this.posX * MyconidCanvas.lightColors[MyconidCanvas.palette][0] / MyconidCanvas.width +
			( (MyconidCanvas.width - this.posX) * MyconidCanvas.darkColors[MyconidCanvas.palette][0] / MyconidCanvas.width );
		// Dividing by 3 and adding 170 keeps each channel in 170 to 255 while the inputs stay
		// within 0 to 255: an input of 255 gives 85 plus 170.
		r /= 3;
		int g  = this.posX * MyconidCanvas.lightColors[MyconidCanvas.palette][1] / MyconidCanvas.width +
			( (MyconidCanvas.width - this.posX) * MyconidCanvas.darkColors[MyconidCanvas.palette][1] / MyconidCanvas.width );
		g /= 3;
		int b  = this.posX * MyconidCanvas.lightColors[MyconidCanvas.palette][2] / MyconidCanvas.width +
			( (MyconidCanvas.width - this.posX) * MyconidCanvas.darkColors[MyconidCanvas.palette][2] / MyconidCanvas.width );
		b /= 3;
		// Each channel is assumed to be at most 255 so it does not spill into the next channel.
		this.color = (r + 170) << 16 |
			(g + 170) << 8 |
			(b + 170);
		// Iterate through the tree, calling the updateColor() method on each descendant
		if(this.leftChild != null) this.leftChild.updateColor();
		if(this.rightChild != null) this.rightChild.updateColor();
		if(this.thirdBranch != null) this.thirdBranch.updateColor();
	}
	
}
