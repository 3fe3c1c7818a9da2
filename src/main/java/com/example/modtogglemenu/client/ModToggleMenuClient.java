package com.example.modtogglemenu.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Client entry point for the ModToggleMenu mod.
 *
 * <b>Keybinding</b>: configurable via the Controls screen (default right shift).
 * Opens {@link ToggleMenuScreen} over the current screen.
 *
 * <b>Main menu button</b>: after a main-menu-like screen is initialised
 * ({@link ScreenEvents#AFTER_INIT}) an "open" button is added to it. On the
 * concrete {@code TitleScreen} it is a regular widget; on other main menu
 * screens it is drawn and handled as an overlay.
 */
public class ModToggleMenuClient implements ClientModInitializer
{
   /**
    * The category is registered once, when the class loads, and the open-menu key mapping is
    * placed under it.
    */
   public static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
         Identifier.fromNamespaceAndPath("modtogglemenu", "main"));

   private static KeyMapping openMenuKeybind;

   @Override
   public void onInitializeClient()
   {
      registerKeybinds();
      registerTickHandler();
      registerTitleScreenButton();
   }

   private void registerKeybinds()
   {
      openMenuKeybind = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.modtogglemenu.open_menu",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_RSHIFT,
            KEY_CATEGORY));
   }

   private void registerTickHandler()
   {
      ClientTickEvents.END_CLIENT_TICK.register((client) ->
      {
         // Always open the in-game pause menu (ToggleMenuScreen)
         while (openMenuKeybind.consumeClick())
         {
            client.gui.setScreen(new ToggleMenuScreen(client.gui.screen()));
         }
      });
   }

   // =========================================================================
   //  "Open" button on the main menu / title screen
   // =========================================================================

   private void registerTitleScreenButton()
   {
      ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
      {
         // AFTER_INIT fires for every screen that initialises, so all other screens are filtered
         // out here.
         if (!isMainMenuScreen(screen)) return;

         if (screen instanceof TitleScreen)
         {
            // Classic TitleScreen class — add widget directly
            int btnW = 124, btnH = 20;
            // Anchored 6 px from the right edge: on a 320-wide screen btnX = 320 - 124 - 6 = 190.
            int btnX = scaledWidth - btnW - 6;
            int btnY = 6;

            Screens.getWidgets(screen).add(new MenuLauncherButton(
                  btnX, btnY, btnW, btnH,
                  Component.translatable("screen.modtogglemenu.open_button"),
                  () -> client.gui.setScreen(new ToggleMenuScreen(screen))
            ));
         }
         else
         {
            // Other main menu screens: render and handle the button as an overlay
            registerOverlayButton(client, screen);
         }
      });
   }

   /**
    * Renders a button on a non-TitleScreen main-menu screen without replacing
    * the screen.
    *
    * <p>Left clicks on the button area are cancelled for the screen and open the
    * menu; all other input reaches the screen normally.
    */
   private void registerOverlayButton(Minecraft client, Screen screen)
   {
      int btnW = 124, btnH = 20;
      // The overlay is never added to the screen's widget list, so it never receives clicks
      // itself; the allowMouseClick handler below opens the menu.
      MenuLauncherButton overlay = new MenuLauncherButton(
            screen.width - btnW - 6, 6, btnW, btnH,
            Component.translatable("screen.modtogglemenu.open_button"),
            () -> { /* real action is handled in allowMouseClick below */ }
      );

      // ── Render overlay on top of the screen ──────────────────────────────────
      ScreenEvents.afterExtract(screen).register((s, graphics, mx, my, delta) ->
      {
         // Position is recomputed every frame from the current width so it stays aligned with the
         // hit box used for clicks.
         overlay.setX(s.width - btnW - 6);
         overlay.setY(6);
         overlay.extractRenderState(graphics, mx, my, delta);
      });

      // ── Intercept left clicks on our button area ─────────────────────────────
      ScreenMouseEvents.allowMouseClick(screen).register((s, mouseEvent) ->
      {
         // The hit box must match the rendered position; the ranges are half-open, covering x in
         // [bx, bx + 124) and y in [6, 26).
         int bx = s.width - btnW - 6;
         if (mouseEvent.button() == 0
               && mouseEvent.x() >= bx && mouseEvent.x() < bx + btnW
               && mouseEvent.y() >= 6 && mouseEvent.y() < 6 + btnH)
         {
            client.gui.setScreen(new ToggleMenuScreen(s));
            // Returning false cancels the click, so the underlying screen never sees it.
            return false;
         }
         return true;
      });

      // ── Keyboard shortcut: right shift opens the menu from this screen ───────
      ScreenKeyboardEvents.afterKeyPress(screen).register((s, keyEvent) ->
      {
         // This checks the fixed right-shift key code, not the rebindable key mapping.
         if (keyEvent.key() == InputConstants.KEY_RSHIFT)
         {
            client.gui.setScreen(new ToggleMenuScreen(s));
         }
      });
   }

   /**
    * Returns true for the game's main menu title screen, either the concrete
    * {@code TitleScreen} or a screen whose class name suggests a main menu.
    */
   private static boolean isMainMenuScreen(Screen screen)
   {
      if (screen instanceof TitleScreen) return true;
      // Fallback checks on the screen's class name
      String cls = screen.getClass().getName().toLowerCase(Locale.ROOT);
      // The fully qualified name is matched, so the package path counts too. Locale.ROOT keeps
      // lowercasing independent of the default locale.
      return cls.contains("title") || cls.contains("mainmenu") || cls.contains("main_menu");
   }
}
