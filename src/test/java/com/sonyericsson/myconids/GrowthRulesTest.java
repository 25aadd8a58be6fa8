/*
 * Drives Branch and ForkedBranch grow, hitTest and updateColor directly on a hand-built 176×176
 * screen. setUp resets the shared statics before every test: it sets a two-row palette, an empty
 * 2×2 grid, and two trees parked at x 160.
 */
package com.sonyericsson.myconids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The growth rules of Branch and ForkedBranch on a small screen, without the emulator.
 */
public class GrowthRulesTest{
	@Before
	public void setUp(){
		MyconidCanvas.width = 176;
		MyconidCanvas.height = 176;
		MyconidCanvas.palette = 0;
		// Row 0 is all zeros. Row 1 gives the light and dark colours that updateColor is checked
		// against.
		MyconidCanvas.lightColors = new int[][]{{0, 0, 0}, {255, 0, 90}};
		MyconidCanvas.darkColors = new int[][]{{0, 0, 0}, {0, 255, 30}};
		MyconidCanvas.branchGrid = new Branch[2][2];
		// Both trees far right, clear of the branches under test
		MyconidCanvas.branches[0] = MyconidCanvas.branches[1] = new ForkedBranch(160, 0, 117, 0, 0, 0);
	}

	@Test
	public void childrenGrowTwentyFiveDegreesToEachSideInsideTheBounds(){
		// Angle 270 points straight up, so the children sit at 245 and 295 degrees. Both land at y
		// 49, 11 pixels above the parent, and 5 pixels to either side.
		Branch branch = new Branch(60, 0, 60, 0, 270, 0);
		branch.grow();
		assertEquals(1, branch.leftStage);
		assertEquals(245, branch.leftChild.angle);
		assertEquals(55, branch.leftChild.posX);
		assertEquals(49, branch.leftChild.posY);
		assertEquals(295, branch.rightChild.angle);
		assertEquals(65, branch.rightChild.posX);
		assertEquals(49, branch.rightChild.posY);
		// Near the left edge only the right tip lies inside; one side left out does not bloom
		Branch edge = new Branch(15, 0, 60, 0, 270, 0);
		edge.grow();
		assertNull(edge.leftChild);
		assertNotNull(edge.rightChild);
		assertFalse(edge.blooming);
	}

	@Test
	public void tipsThatHitATreeAreRejectedBloomAndGrowOnceFree(){
		// This tree starts at (60, 49), inside the hit area of both tips at (55, 49) and (65, 49),
		// so both are refused and the branch blooms.
		MyconidCanvas.branches[0] = new ForkedBranch(60, 0, 49, 0, 0, 0);
		Branch branch = new Branch(60, 0, 60, 0, 270, 0);
		branch.grow();
		assertNull(branch.leftChild);
		assertNull(branch.rightChild);
		assertTrue(branch.blooming);
		// Once the far-right tree is back in place, the tips are free and the children appear, but
		// the stage stays 0.
		MyconidCanvas.branches[0] = MyconidCanvas.branches[1];
		branch.grow();
		assertEquals(55, branch.leftChild.posX);
		assertEquals(0, branch.leftStage);
	}

	@Test
	public void grownPairSplitsIntoTheGridOneTimeInFiftyAndRegrows(){
		Branch branch = new Branch(60, 0, 60, 0, 270, 0);
		// Three grows bring the pair to full growth before the split is tried.
		for(int i = 0; i < 3; i++) branch.grow();
		Branch left = branch.leftChild, right = branch.rightChild;
		// This anonymous Random overrides only nextInt(). A value of 49 keeps the pair; a value of
		// 100 makes it split.
		MyconidCanvas.random = new Random(){ public int nextInt(){ return 49; } };
		branch.grow();
		assertSame(left, branch.leftChild);
		MyconidCanvas.random = new Random(){ public int nextInt(){ return 100; } };
		branch.grow();
		// On the split, the pair moves into grid row 0 and is marked matured, and the branch's own
		// child slots are cleared. Two more grows bring back a new pair at stage 1.
		assertSame(left, MyconidCanvas.branchGrid[0][0]);
		assertSame(right, MyconidCanvas.branchGrid[0][1]);
		assertTrue(left.matured);
		assertNull(branch.leftChild);
		branch.grow();
		branch.grow();
		assertEquals(1, branch.leftStage);
		assertNotNull(branch.leftChild);
	}

	@Test
	public void forkedBranchGrowsALevelAGenerationAndItsChildrenFromTheNext(){
		// One grow raises the tree to stage 1 while its new child is still at 0. After four grows
		// the tree reads stage 3.
		ForkedBranch tree = new ForkedBranch(58, 0, 117, 0, 0, 0);
		tree.grow();
		assertEquals(1, tree.leftStage);
		assertEquals(0, tree.leftChild.leftStage);
		tree.grow();
		assertEquals(1, tree.thirdBranch.leftStage);
		tree.grow();
		tree.grow();
		assertEquals(3, tree.leftStage);
	}

	@Test
	public void forkedHitTestCoversTenPixelsAroundItsStartAndItsChildren(){
		// The tree stands at (160, 117). Point (166, 125) is 10 pixels away and hits. Point (160,
		// 128) is 11 pixels below and misses. Point (160, 98) hits because it lies near the child
		// drawn above the tree.
		ForkedBranch tree = MyconidCanvas.branches[0];
		assertTrue(tree.hitTest(166, 125));
		assertFalse(tree.hitTest(160, 128));
		assertTrue(tree.hitTest(160, 98));
	}

	@Test
	public void updateColorBlendsDarkAtTheLeftToLightAtTheRightEdge(){
		// At x 0, the colour is built from the dark row of palette 1. At x 176, the right edge, it
		// is built from the light row. The third branch's colour matches a fresh Branch built at
		// that branch's x.
		ForkedBranch left = new ForkedBranch(0, 0, 117, 0, 0, 0);
		ForkedBranch right = new ForkedBranch(176, 0, 117, 0, 0, 0);
		MyconidCanvas.palette = 1;
		left.updateColor();
		right.updateColor();
		assertEquals(0xAAFFB4, left.color);
		assertEquals(0xFFAAC8, right.color);
		assertEquals(new Branch(right.thirdBranch.posX, 0, 108, 0, 0, 0).color, right.thirdBranch.color);
	}
}
