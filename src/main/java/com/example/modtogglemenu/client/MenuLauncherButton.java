/*
 * Keeps a Runnable and runs it each time the button is pressed, and draws only its label, in
 * white, centred on the button.
 */
package com.example.modtogglemenu.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Main-menu button that opens the toggle menu: runs its action when pressed. */
public class MenuLauncherButton extends AbstractButton
{
   private final Runnable action;

   public MenuLauncherButton(int x, int y, int width, int height, Component message, Runnable action)
   {
      super(x, y, width, height, message);
      this.action = action;
   }

   @Override
   public void onPress(InputWithModifiers input)
   {
      this.action.run();
   }

   @Override
   protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
   {
      // The offset (height - 8) / 2 centres a line of text about 8 pixels tall, so a 20-high
      // button at y = 40 puts the text at y = 46.
      graphics.centeredText(Minecraft.getInstance().font, getMessage(),
            getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
   }
}
