package com.privelio;

import com.privelio.economy.EconomySavedData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.Main;

/** Drives the stand-in server exactly as its console does, and keeps what it printed. */
public class Console {
    private final Path folder;
    private final List<String> out = new ArrayList<>();
    public final Main main;

    public Console(Path folder) throws ReflectiveOperationException {
        this.folder = folder;
        this.main = new Main(folder, out::add);
    }

    /** Runs console lines and returns what they printed, one line an entry. */
    public List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) main.run(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** Runs console lines and returns what they printed as one text. */
    public String said(String... lines) {
        return String.join("\n", run(lines));
    }

    /** Stops this server and starts a new one on the same folder. */
    public Console restart() throws ReflectiveOperationException {
        main.run("stop");
        return new Console(folder);
    }

    public static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public double balance(String name) {
        return EconomySavedData.get(main.server).getBalance(id(name));
    }
}
