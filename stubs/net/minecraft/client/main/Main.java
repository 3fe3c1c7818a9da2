package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's start: {@code Main --gameDir DIR} starts the stand-in client and ticks it 20 times
 * a second. It has no window: it reads one command a line and, after the tick that follows, prints the screen.
 *
 * <p>Commands: {@code click X Y}, {@code key CODE}, {@code type TEXT}, {@code scroll X Y AMOUNT},
 * {@code play} (leave the menus for a world), {@code custommenu} (a main menu that is not the title screen),
 * {@code wait MS}, {@code show}, {@code quit} (the end of input too).
 */
public final class Main {
    private final Minecraft minecraft;
    private final PrintStream out;
    private long ticks;
    private int mouseX, mouseY;

    public Main(Path gameDir, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        Files.createDirectories(gameDir);
        this.minecraft = new Minecraft(gameDir);
        Thread ticker = new Thread(this::tickLoop, "Client tick");
        ticker.setDaemon(true);
        ticker.start();
    }

    public static void main(String[] args) throws Exception {
        int at = Arrays.asList(args).indexOf("--gameDir");
        Path gameDir = Path.of(at >= 0 ? args[at + 1] : ".");
        Files.createDirectories(gameDir.resolve("logs"));
        Files.writeString(gameDir.resolve("logs/latest.log"), "Started at " + Instant.now() + ": "
                + ProcessHandle.current().info().commandLine().orElse("?") + System.lineSeparator());
        Main game = new Main(gameDir, System.out);
        game.execute("show");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (game.minecraft.isRunning() && (line = in.readLine()) != null) game.execute(line);
        System.exit(0);
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    private void tickLoop() {
        while (minecraft.isRunning()) {
            synchronized (minecraft) {
                minecraft.tick();
                ticks++;
                minecraft.notifyAll();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs one command and, once the game has ticked past it, prints the screen. */
    public void execute(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("wait") && words.length > 1) Thread.sleep(Long.parseLong(words[1]));
        synchronized (minecraft) {
            Screen screen = minecraft.gui.screen();
            try {
                switch (words[0]) {
                    case "click" -> click(screen, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    case "key" -> key(screen, Integer.parseInt(words[1]));
                    case "type" -> {
                        if (screen != null && screen.getFocused() instanceof EditBox box) box.insertText(line.trim().substring(5));
                    }
                    case "scroll" -> {
                        if (screen != null) screen.mouseScrolled(Integer.parseInt(words[1]), Integer.parseInt(words[2]), 0,
                                Double.parseDouble(words[3]));
                    }
                    case "play" -> {
                        minecraft.player = new LocalPlayer(out);
                        minecraft.gui.setScreen(null);
                    }
                    case "custommenu" -> minecraft.gui.setScreen(new CustomMainMenuScreen());
                    case "quit" -> minecraft.stop();
                    case "wait", "show", "" -> {
                    }
                    default -> out.println("unknown command: " + line);
                }
            } catch (RuntimeException e) {
                out.println("bad command: " + line + " (" + e + ")");
            }
            long seen = ticks;
            while (minecraft.isRunning() && ticks == seen) minecraft.wait();
            if (minecraft.isRunning()) show();
        }
    }

    private void click(Screen screen, int x, int y) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        for (ScreenMouseEvents.AllowMouseClick handler : screen.fabricAllowMouseClick.handlers()) {
            if (!handler.allowMouseClick(screen, event)) return;
        }
        screen.mouseClicked(event, false);
    }

    private void key(Screen screen, int key) {
        // As in the game, key mappings are clicked only while no screen is open
        if (screen == null) {
            KeyMapping.click(key);
            return;
        }
        KeyEvent event = new KeyEvent(key);
        screen.keyPressed(event);
        for (ScreenKeyboardEvents.AfterKeyPress handler : screen.fabricAfterKeyPress.handlers()) {
            handler.afterKeyPress(screen, event);
        }
    }

    /** Prints the screen: its title, each widget, and each text that a frame draws. */
    public void show() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            out.println("== in a world, no screen ==");
            return;
        }
        out.println("== " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ") ==");
        for (AbstractWidget widget : screen.children()) out.println("  " + widget.describe());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        for (ScreenEvents.AfterExtract handler : screen.fabricAfterExtract.handlers()) {
            handler.afterExtract(screen, graphics, mouseX, mouseY, 0);
        }
        for (String text : graphics.texts()) out.println("  " + text);
    }

    /** Stands for a main menu that another mod shows in place of the title screen. */
    public static final class CustomMainMenuScreen extends Screen {
        public CustomMainMenuScreen() {
            super(Component.literal("Custom Main Menu"));
        }

        @Override
        public boolean shouldCloseOnEsc() {
            return false;
        }
    }
}
