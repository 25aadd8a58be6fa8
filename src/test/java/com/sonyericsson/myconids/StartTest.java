package com.sonyericsson.myconids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest{
	@Test
	public void startGrowsTwoMirroredTreesOnTheBaseLine() throws Exception{
		Emulator.start(Emulator.JAD);
		assertEquals(176, MyconidCanvas.width);
		assertFalse(ScreenConfig.large);
		ForkedBranch tree = MyconidCanvas.branches[0];
		// The trees stand at a third and two thirds of 176, which gives 58 and 117.
		assertEquals(58, tree.posX);
		assertEquals(117, tree.posY);
		assertEquals(117, MyconidCanvas.branches[1].posX);
		// Children one branch length away: right and up, straight up, left and up; mirrored below
		assertEquals(67, tree.leftChild.posX);
		assertEquals(108, tree.leftChild.posY);
		// The mirror reflects about the base line: 117 + 9 = 126.
		assertEquals(126, tree.leftChild.mirroredY);
		assertEquals(58, tree.rightChild.posX);
		assertEquals(104, tree.rightChild.posY);
		assertEquals(49, tree.thirdBranch.posX);
		assertEquals(108, tree.thirdBranch.posY);
		// Generations keep coming, so every frame renders; the children grow leaves
		Emulator.await(() -> tree.leftStage == 3 && tree.leftChild.hasLeaf && tree.thirdBranch.hasLeaf);
		for(Image image : MyconidCanvas.leafImages) assertNotNull(image);
		for(Image image : MyconidCanvas.swirlImages) assertNotNull(image);
		// On the small screen, leaf 9 reuses the image of leaf 6.
		assertSame(MyconidCanvas.leafImages[6], MyconidCanvas.leafImages[9]);
	}
}
