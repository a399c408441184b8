package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;
import com.fenvinix.title.SceneRunner;

public final class FallingPiece
{
  private MainCanvas player;
  private GameplayScreen board;
  private AnimSprite pieceSprite, effectSprite;
  private int xPos, yPos;
  private float velocityY, speed, accel;
  private byte colorIndex;
  private byte kind; // kind of the falling piece
  private byte hitCount; // how many times this piece was hit
  private byte maxHits; // this piece needs this many hits to be destroyed
  private boolean active, launched;
  private long frameDelay;
  private int bounceCount;

  public FallingPiece(MainCanvas thePlayer, GameplayScreen gameplay, AnimSprite sprite1, AnimSprite sprite2, byte theFlag, byte theMaxHits, byte theKind)
  {
    player = thePlayer;
    board = gameplay;
    pieceSprite = sprite1;
    effectSprite = sprite2;
    maxHits = theMaxHits;
    kind = theKind;
  }

  public final void paint(Graphics g)
  {
    // safeguard if deltaTime happens to be 0
    frameDelay = board.frameMillis == 0 ? 33 : board.frameMillis;
    if (active)
    {
      if (!board.gameOver)
      {
        if (!launched) // flying
        {
          // offsetSum returns the new vertical velocity. accel is the fixed horizontal step,
          // truncated to int by the compound assignment.
          velocityY = GameplayScreen.offsetSum(xPos, yPos, speed, accel, velocityY);
          xPos += accel;
          yPos += velocityY;
        }
        else if (launched) // smashed
        {
          // frame.length / 4 - 1 is treated as the last frame index. bounceCount grows every frame
          // the effect rests there.
          if (effectSprite.frameIndex >= effectSprite.frame.length / 4 - 1) // one cycle done
          {
            bounceCount++;
          }
          // Once bounceCount passes board.lives, the piece drops 8 pixels a frame, drifting in its
          // launch direction.
          if (bounceCount > board.lives) // effect is over, sink away
          {
            if (accel > 0) // launched from the left
            {
              xPos++;
            }
            else // launched from the right
            {
              xPos--;
            }
            yPos += 8;
          }
        }
      }

      // reset puts yPos exactly at the bottom and clears active. The strict check below then skips
      // drawing, so the piece stays idle until launch.
      if (yPos > board.background.getY() + board.background.getHeight()) // hit the bottom
      {
        // return the token to the pool for next launching
        board.numberSlots.addElement(new Token(colorIndex));
        reset();

        // restore the piece once it has been fully hit
        if (hitCount >= maxHits)
        {
          pieceSprite.setSequence(0);
          // With hitCount cleared, launch accepts this piece again.
          hitCount = 0;
        }
      }

      if (yPos < board.background.getY() + board.background.getHeight())
      {
        pieceSprite.setPosition(xPos, yPos);
        pieceSprite.paint(g, 0, 0);

        // rewards and atoms number
        if (!launched)
        {
          board.gameNumbers.setPosition(pieceSprite.x + (pieceSprite.getWidth() - board.gameNumbers.getWidth()), pieceSprite.y + pieceSprite.getHeight() - 2 * board.gameNumbers.getHeight());
          board.gameNumbers.setFrame(colorIndex);
          board.gameNumbers.paint(g);
        }

        // blood bars
        if (board.showBloodBars)
        {
          if (pieceSprite.sequence == 3)
          {
            board.bossBloodBack.setPosition(pieceSprite.x + (pieceSprite.getWidth() - board.bossBloodBack.getWidth()) / 2, pieceSprite.y - 5 * board.bossBloodBack.getHeight());
          }
          else
          {
            board.bossBloodBack.setPosition(pieceSprite.x + (pieceSprite.getWidth() - board.bossBloodBack.getWidth()) / 2, pieceSprite.y - 3 * board.bossBloodBack.getHeight());
          }
          board.bossBloodBack.paint(g);
          // One segment is drawn per remaining hit. For example, maxHits 3 and hitCount 1 draw
          // segments 2 and 1.
          for (int i = maxHits - 1; i >= hitCount; i--)
          {
            board.bossBloodFill.setFrame(i);
            board.bossBloodFill.setPosition(board.bossBloodBack.getX() + 3 + i * board.bossBloodFill.getWidth(), board.bossBloodBack.getY() + 2);
            board.bossBloodFill.paint(g);
          }
        }

        // impact
        if (launched)
        {
          // Sequences 1 to 3 follow hitCount. Higher counts keep the current sequence.
          if (effectSprite.frameIndex == 2) // change sprite at mid way
          {
            if (hitCount == 1)
            {
              if (pieceSprite.sequence == 0)
              {
                pieceSprite.setSequence(1);
              }
            }
            else if (hitCount == 2)
            {
              if (pieceSprite.sequence != 2)
              {
                pieceSprite.setSequence(2);
              }
            }
            else if (hitCount == 3)
            {
              if (pieceSprite.sequence != 3)
              {
                pieceSprite.setSequence(3);
              }
            }
          }
          if (effectSprite.frameIndex < effectSprite.frame.length / 4 - 1) // effect animation still running
          {
            // Long frames advance by elapsed time. Short ones step a single frame.
            if (frameDelay >= 20)
            {
              effectSprite.advance(frameDelay);
            }
            else
            {
              effectSprite.nextFrame();
            }
            effectSprite.setPosition(pieceSprite.x, pieceSprite.y);
            effectSprite.paint(g, 0, 0);

          }
        }
      }
    }
  }

  public final boolean isActive()
  {
    return active;
  }

  public final byte getKey()
  {
    return colorIndex;
  }

  public final byte getType()
  {
    return kind;
  }

  public final void hit()
  {
    // check for boundaries
    if (xPos < player.getWidth() && xPos + pieceSprite.getWidth() >= 0 && yPos < board.background.getY() + board.background.getHeight() && yPos + pieceSprite.getHeight() >= board.background.getY())
    {
      // only while the piece still has hits left
      if (hitCount < maxHits)
      {
        // Each accepted hit restarts the impact effect at frame 0.
        launched = true;
        effectSprite.setSequence(-1);
        effectSprite.frameIndex = 0;
        hitCount++;
        final int SCORE = 2;

        // count the combo that hit it
        board.incrementCombo();

        // killing reward
        if (hitCount >= maxHits) // hit the final count
        {
          // A combo of 3 or more pays hitsAndRewards[1][3] instead of hitsAndRewards[1][2], added to both
          // points and score.
          if (board.combo >= 3)
          {
            player.points += board.hitsAndRewards[1][SCORE + 1];
            board.score += board.hitsAndRewards[1][SCORE + 1];
          }
          else
          {
            player.points += board.hitsAndRewards[1][SCORE];
            board.score += board.hitsAndRewards[1][SCORE];
          }
        }

        // cap
        if (player.points >= 999999)
        {
          // The cap forces score to 999999 as well.
          player.points = 999999;
          board.score = 999999;
        }

        // save best score
        if (player.points > board.bestScore && !player.newBest)
        {
          board.saveBestScore();
          // While newBest stays true, later hits skip saving the best score.
          player.newBest = true;
          if (SceneRunner.soundOn)
          {
            board.attackReady = false;
            if (board.w_ButtonSound != null)
            {
              // Kill and hit sounds are stopped unless only prefetched. attackReady is set only if
              // the start sound actually plays.
              if (board.sfxKill.getState() != javax.microedition.media.Player.PREFETCHED)
              {
                board.sfxKill.stop();
              }
              if (board.w_SwitchSound.getState() != javax.microedition.media.Player.PREFETCHED)
              {
                board.w_SwitchSound.stop();
              }
              if (board.allSoundsReady())
              {
                board.w_ButtonSound.restart(1);
                board.attackReady = true;
              }
            }
          }
        }
        // keep adding to the best score as points go up
        if (board.bestScore <= player.points)
        {
          board.bestScore = player.points;
        }

        // The kill sound plays only while attackReady is false, then sets it, so later hits don't
        // replay it.
        if (!board.attackReady && SceneRunner.soundOn && board.sfxKill != null && board.allSoundsReady())
        {
          board.sfxKill.restart(1);
          board.attackReady = true;
        }

        // finish hit
        if (hitCount >= maxHits) // hit the final count
        {
          // update the marks matching this kind
          for (int i = 0; i < board.laneSlots.size(); i++)
          {
            Mark theMark = (Mark)board.laneSlots.elementAt(i);
            // Only lane-2 marks whose type equals this piece's kind are updated.
            if (theMark.lane == 2 && kind == theMark.type)
            {
              // if blood bars are hidden there is no need to create any missiles
              if (board.showBloodBars && theMark.remaining > 0)
              {
                board.hitEffects.addElement(new Missile(player, board, new Sprite(board.ballSprite0), new Sprite(board.ballSprite1), theMark.frame, theMark.lane, pieceSprite.x + 10, pieceSprite.y, theMark.x + 10, theMark.y + 15));   
              }
              // These run even when no missile is created.
              theMark.consume();
              theMark.increaseTarget();
            }
          }
        }
      }
    }
  }

  public final void activate()
  {
    // only launch while tokens remain and the piece is not destroyed
    if (board.numberSlots.size() >= 1 && hitCount < maxHits)
    {
      reset();
      int i = board.randomInt(board.numberSlots.size());
      colorIndex = ((Token)board.numberSlots.elementAt(i)).getKind();
      board.numberSlots.removeElementAt(i);
      active = true;
    }
  }

  private void reset()
  {
    // The side is random. accel carries direction plus a stage bonus from time_limit[0],
    // indexed five per selectedOption plus flag.
    if (board.randomInt(2) == 0)
    {
      xPos = 20 * board.randomInt(5); // between 0 - 80
      accel = board.randomInt(3) + 4 + board.time_limit[0][player.selectedOption * 5 + player.flag]; // between 4 - 6 plus the stage bonus
    }
    else
    {
      // The sprite's right edge starts 0, 10 or 20 pixels inside the screen.
      xPos = player.getWidth() - pieceSprite.getWidth() - 10 * board.randomInt(3); // near the right edge
      accel = -1 * (board.randomInt(3) + 4) + -board.time_limit[0][player.selectedOption * 5 + player.flag]; // between -4 to -6 minus the stage bonus
    }
    // at the bottom of the background
    yPos = board.background.getY() + board.background.getHeight();
    // 0.6 or 0.7
    speed = (float)(0.6 + board.randomInt(2) * 0.1);
    // The piece starts moving upward at -15 to -17.
    velocityY = -15 - board.randomInt(3);
    launched = false;
    // Stays false here. launch sets it after taking a token.
    active = false;
    bounceCount =0;
  }
}
