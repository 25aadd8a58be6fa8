/*
 * Models one node of a binary tree that grows one step at a time and is drawn twice, once at its
 * position and once reflected to mirroredY. On each grow() call, each side advances through stages
 * 0 to 3 and spawns a child 25 degrees off this node's angle. A child is spawned only if its tip
 * lies inside the margins and does not hit either tree in MyconidCanvas.branches. draw() uses the
 * frame timer to animate lines and leaves that are still growing, and it plays swirls on blooming
 * nodes. A matured node draws its full subtree. Nodes share per-tree state through
 * MyconidCanvas.branchGrid and pair.
 */
package com.sonyericsson.myconids;

import javax.microedition.lcdui.Graphics;

public class Branch {
	public int posX;
	public int posY;
	/**
	 * Reflection of posY about ScreenConfig.fullSize, used for every mirrored draw call.
	 */
	public int mirroredY;
	public int angle;
	public int deltaX;
	public int deltaY;
	public Branch leftChild;
	public Branch rightChild;
	/**
	 * Each side's stage runs from 0 up to 3. Stage 1 draws a growing line and stage 2 or above
	 * draws the full line and recurses. After a child is detached the stage is set to -1, so the
	 * next grow() brings it back to 0.
	 */
	public byte leftStage;
	public byte rightStage;
	protected boolean hasLeaf = false;
	protected int leftDeltaX;
	protected int leftDeltaY;
	protected int leftTipX;
	protected int leftTipY;
	protected int rightDeltaX;
	protected int rightDeltaY;
	protected int rightTipX;
	protected int rightTipY;
	protected boolean leftValid;
	protected boolean rightValid;
	protected boolean matured;
	/**
	 * Once set, a later matured draw skips the connecting lines, and updateColor returns without
	 * recolouring this node or its subtree.
	 */
	public boolean drawnThisFrame;
	public boolean blooming = false;
	protected int treeIndex;
	protected int startFrame;
	protected int color;
	protected boolean mirrored = true;

	public Branch(int x, int dX, int y, int dY, int a, int t) {
		posX = x;
		deltaX = dX;
		posY = y;
		deltaY = dY;
		// Example: fullSize 200 and posY 60 give mirroredY 140.
		mirroredY = ScreenConfig.fullSize - posY;
		angle = a;
		// One correction step is only enough for angles within a turn of the range. For example,
		// -25 becomes 335.
		if (angle < 0) {
			angle += 360;
		}
		if (angle > 359) {
			angle -= 360;
		}
		treeIndex = t;
		// The reflection is dropped when the mirrored point is more than one branch length past
		// the canvas height.
		if ((mirroredY - MyconidCanvas.height) > ScreenConfig.branchLength) {
			mirrored = false;
		}
		leftChild = null;
		rightChild = null;
		rightStage = 0;
		leftStage = 0;
		matured = false;
		drawnThisFrame = false;
		// With a channel value of 255 in the dark palette and posX 0, the blend is 255, then 255/3
		// + 170 = 255. Any channel between 0 and 255 therefore ends up between 170 and 255.
		int p = MyconidCanvas.palette;		
		// Blend light and dark palette colours by horizontal position, then lighten
		color = ((posX *  MyconidCanvas.lightColors[p][0] / MyconidCanvas.width +
										 (MyconidCanvas.width-posX )  *  MyconidCanvas.darkColors[p][0] /
										 MyconidCanvas.width) / 3 + 170) << 16 |
		                ((posX *  MyconidCanvas.lightColors[p][1] / MyconidCanvas.width +
										 (MyconidCanvas.width-posX )  *  MyconidCanvas.darkColors[p][1] /
										 MyconidCanvas.width) / 3 + 170) << 8 |
		                ((posX *  MyconidCanvas.lightColors[p][2] / MyconidCanvas.width +
										 (MyconidCanvas.width-posX )  * MyconidCanvas.darkColors[p][2] /
										 MyconidCanvas.width) / 3 + 170);

	}

	/**
	 * timer indexes leafImages both as timer and as 9 - timer, and index 9 is also used directly,
	 * so timer must stay between 0 and 9.
	 */
	public void draw(Graphics g, int timer) {
		g.setColor(color);
		if (matured) {
			if (blooming) {
				if (timer == 0) {
					// While timer is 0, each blooming node in a tree takes the next value of the
					// shared pair counter, capped at 6. This staggers swirl start frames from 0 to
					// 6 across the tree.
					startFrame = (MyconidCanvas.pair[treeIndex] ++ );
					startFrame = Math.min(startFrame, 6);
				}
				int bframe;
				// A negative bframe means the swirl has not started. Values 0 to 3 show the four
				// swirl images, and after that blooming switches off.
				if ((bframe = timer - startFrame) < 4) {
					if (bframe > -1) {
						g.drawImage(MyconidCanvas.swirlImages[bframe], posX, posY, 3);
						if (mirrored) {
							g.drawImage(MyconidCanvas.swirlImages[bframe], posX, mirroredY, 3);
						}
					}
				} else {
					blooming = false;
				}
			}
			if (hasLeaf) {
				// A matured leaf plays the leaf images in reverse.
				g.drawImage(MyconidCanvas.leafImages[9-timer], posX, posY, 3);
				if (mirrored) {
					g.drawImage(MyconidCanvas.leafImages[9-timer], posX, mirroredY, 3);
				}
			}
			if (leftStage > 1) {
				if (leftChild != null) {
					if (!drawnThisFrame) { 
						g.drawLine(posX, posY, leftChild.posX, leftChild.posY);
						if (mirrored) {
							g.drawLine(posX, mirroredY, leftChild.posX, leftChild.mirroredY);
						}
					}
					leftChild.draw(g, timer);
				}
			}
			if (rightStage > 1) {
				if (rightChild != null) {
					if (!drawnThisFrame) {
						g.drawLine(posX, posY, rightChild.posX, rightChild.posY);
						if (mirrored) {
							g.drawLine(posX, mirroredY, rightChild.posX, rightChild.mirroredY);
						}
					}
					rightChild.draw(g, timer);
				}
			}
			drawnThisFrame = true;
			return;
		}
		// Growing path: lines are drawn every frame with no drawnThisFrame check.
		boolean drawnLeaf = false;
		if (hasLeaf) {
			g.drawImage(MyconidCanvas.leafImages[9], posX, posY, 3);
			if (mirrored) {
				g.drawImage(MyconidCanvas.leafImages[9], posX, mirroredY, 3);
			}
		}
		if (leftStage == 1) {
			if (leftChild != null) {
				// Draws timer/10 of the child's offset. For example, deltaX 20 at timer 5 reaches
				// 10 px. The mirrored copy subtracts deltaY.
				g.drawLine(posX, posY, posX + (leftChild.deltaX*timer / 10), 
				           posY + (leftChild.deltaY*timer / 10));
				if (mirrored) {
					g.drawLine(posX, mirroredY, posX + (leftChild.deltaX*timer / 10), 
				           mirroredY - (leftChild.deltaY*timer / 10));
				}
			}
			// drawnLeaf stops the right side from drawing the same growing leaf a second time.
			if (!hasLeaf) {			
				g.drawImage(MyconidCanvas.leafImages[timer], posX, posY, 3);
				if (mirrored) {
					g.drawImage(MyconidCanvas.leafImages[timer], posX, mirroredY, 3);
				}
				drawnLeaf = true;
			}
		} else if (leftStage > 1) {
			if (leftChild != null) {
				g.drawLine(posX, posY, leftChild.posX, leftChild.posY);
				if (mirrored) {
					g.drawLine(posX, mirroredY, leftChild.posX, leftChild.mirroredY);
				}
				leftChild.draw(g, timer);
			}
		}		
		if (rightStage == 1) {
			if (rightChild != null) {
				g.drawLine(posX, posY, posX + rightChild.deltaX*timer / 10, 
				           posY + rightChild.deltaY*timer / 10);
				if (mirrored) {
					g.drawLine(posX, mirroredY, posX + rightChild.deltaX*timer / 10, 
				           mirroredY - rightChild.deltaY*timer / 10);
				}
			}
			if (!hasLeaf && !drawnLeaf) {
				g.drawImage(MyconidCanvas.leafImages[timer], posX, posY, 3);
				if (mirrored) {
					g.drawImage(MyconidCanvas.leafImages[timer], posX, mirroredY, 3);
				}
			}
		} else if (rightStage > 1) {
			if (rightChild != null) {
				g.drawLine(posX, posY, rightChild.posX, rightChild.posY);
				if (mirrored) {
					g.drawLine(posX, mirroredY, rightChild.posX, rightChild.mirroredY);
				}
				rightChild.draw(g, timer);
			}
		}
	}

	public void grow() {
		// Only when both grid slots for this tree are empty and both sides are fully grown, there
		// is a roughly 1 in 50 chance per call to hand the children to branchGrid. Each
		// handed-over child gets one more grow() and is matured, and pair is reset for the next
		// bloom stagger.
		if (MyconidCanvas.branchGrid[treeIndex][0] == null && MyconidCanvas.branchGrid[treeIndex][1] == null) {
			if (leftStage == 3 && rightStage == 3) {
				if (MyconidCanvas.random.nextInt() % 50 == 0) {
					if (leftChild != null) {
						MyconidCanvas.branchGrid[treeIndex][0] = leftChild;
						leftChild.grow();
						leftChild.mature();
						leftChild = null;
						leftStage = -1;
					} 
					if (rightChild != null) {
						MyconidCanvas.branchGrid[treeIndex][1] = rightChild;
						rightChild.grow();
						rightChild.mature();
						rightChild = null;
						rightStage = -1;
					}
					MyconidCanvas.pair[treeIndex] = 0;
					return;
				}
			}
		}
		if (leftStage < 3) {
			leftStage++;
		}
		if (rightStage < 3) {
			rightStage++;
		}
		// A leaf appears as soon as either side reaches stage 2.
		if (leftStage == 2 || rightStage == 2) {
			hasLeaf = true;
		}
		boolean leftRejected = false;
		if (leftStage == 1 && leftChild == null) {
			// leftValid records whether the tip lies at least 10 px inside the width and baseSize.
			// A tip that fails only the hit test can be retried on later calls.
			leftDeltaX = (int) (ScreenConfig.branchLength * Trig.cos(angle - 25));
			leftDeltaY = (int) (ScreenConfig.branchLength * Trig.sin(angle - 25));
			leftTipX = posX + leftDeltaX;
			leftTipY = posY + leftDeltaY;
			leftValid = false;
			if (leftTipX > 10 && leftTipX < (MyconidCanvas.width - 10) &&
			    leftTipY > 10 && leftTipY < (ScreenConfig.baseSize - 10)) {
				leftValid = true;
			    if (!MyconidCanvas.branches[0].hitTest(leftTipX, leftTipY) &&
			        !MyconidCanvas.branches[1].hitTest(leftTipX, leftTipY)) {
					leftChild = new Branch(leftTipX, leftDeltaX, leftTipY, 
					                       leftDeltaY, angle - 25, treeIndex);
				} else {
					 // The right side reads leftRejected when its own tip fails too, and uses
					 // it to decide whether this branch starts blooming.
					 leftRejected = true;
				}
			} else {
				leftRejected = true;
			}
		} else if (leftStage > 1) {
			if (leftChild != null) {
				leftChild.grow();
			} else if (leftValid && (!MyconidCanvas.branches[0].hitTest(leftTipX, leftTipY) &&
			        !MyconidCanvas.branches[1].hitTest(leftTipX, leftTipY))) {
				leftChild = new Branch(leftTipX, leftDeltaX, leftTipY, 
				                       leftDeltaY, angle - 25, treeIndex);
				leftStage = 0;
			}
		}
		if (rightStage == 1 && rightChild == null) {
			rightDeltaX = (int) (ScreenConfig.branchLength * Trig.cos(angle + 25));
			rightDeltaY = (int) (ScreenConfig.branchLength * Trig.sin(angle + 25));
			rightTipX = posX + rightDeltaX;
			rightTipY = posY + rightDeltaY;
			rightValid = false;
			if (rightTipX > 10 && rightTipX < (MyconidCanvas.width - 10) &&
			    rightTipY > 10 && rightTipY < (ScreenConfig.baseSize - 10)) {
				rightValid = true;
			    if (!MyconidCanvas.branches[0].hitTest(rightTipX, rightTipY) &&
			          !MyconidCanvas.branches[1].hitTest(rightTipX, rightTipY)) {
					rightChild = new Branch(rightTipX, rightDeltaX, rightTipY, 
					                        rightDeltaY, angle + 25, treeIndex);
				} else {
					 // The node blooms only when the left tip was also rejected in this same call.
					 blooming = leftRejected;	
				}
			} else {
				 blooming = leftRejected;
			}
		} else if (rightStage > 1) {
			if (rightChild != null) {
				rightChild.grow();
			} else if (rightValid && (!MyconidCanvas.branches[0].hitTest(rightTipX, rightTipY) &&
			          !MyconidCanvas.branches[1].hitTest(rightTipX, rightTipY))) {
				rightChild = new Branch(rightTipX, rightDeltaX, rightTipY, 
				                       rightDeltaY, angle + 25, treeIndex);
				rightStage = 0;
			}
		}
	}

	/**
	 * Depth-first search over this subtree. The 11 px box test rejects distant points cheaply
	 * before the squared-distance test. ScreenConfig.spacing is compared with the squared
	 * distance, so, for example, dx 3 and dy 4 give 25.
	 */
	public boolean hitTest(int posX, int posY) {
		boolean returnValue = false;
		if (Math.abs((this.posX - posX)) < 11 &&
		    Math.abs((this.posY - posY)) < 11 && 
		    ((this.posX - posX)*(this.posX - posX) +
		     (this.posY - posY)*(this.posY - posY) <= ScreenConfig.spacing)) {
				 returnValue = true;
		} else {
			if (leftChild != null) { 
				returnValue = leftChild.hitTest(posX, posY);
			}
			if (!returnValue && rightChild != null) {
				returnValue = rightChild.hitTest(posX, posY);
			}
		}
		return returnValue;
	}

	/**
	 * Marks this node and every node below it as matured, so draw takes the full-length path for
	 * all of them.
	 */
	public void mature() {
		matured = true;
		if (leftChild != null) {
			leftChild.mature();
		}
		if (rightChild != null) {
			rightChild.mature();
		}
	}

	/**
	 * Recomputes the palette blend down the tree, stopping at any node already drawn this frame.
	 */
	public void updateColor() {
		if (drawnThisFrame) {
			return;
		}
		int p = MyconidCanvas.palette;		
		color = ((posX *  MyconidCanvas.lightColors[p][0] / MyconidCanvas.width +
										 (MyconidCanvas.width-posX )  *  MyconidCanvas.darkColors[p][0] /
										 MyconidCanvas.width) / 3 + 170) << 16 |
		                ((posX *  MyconidCanvas.lightColors[p][1] / MyconidCanvas.width +
										 (MyconidCanvas.width-posX )  *  MyconidCanvas.darkColors[p][1] /
										 MyconidCanvas.width) / 3 + 170) << 8 |
		                ((posX *  MyconidCanvas.lightColors[p][2] / MyconidCanvas.width +
										 (MyconidCanvas.width-posX )  * MyconidCanvas.darkColors[p][2] /
										 MyconidCanvas.width) / 3 + 170);
		if (leftChild != null) {
			leftChild.updateColor();
		}
		if (rightChild != null) {
			rightChild.updateColor();
		}
	}

}
