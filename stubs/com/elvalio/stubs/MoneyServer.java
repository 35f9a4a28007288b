package com.elvalio.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stands in for the mobile-money transfer server (the app's mobilemoney package). It listens on TCP
 * at the switch address and port (prefs "switch_ip"/"switch_port"), keeps agents' balances and the
 * countries with their rates, limits and payout agent's balance in memory. Exchange: one UTF-8 line
 * per message, fields split by tabs. Requests: NAME version type user password [fields]; a wrong
 * user or password, or an unknown NAME, closes the link (version and type, both 1, are not read).
 *   LOGIN                            -> LOGIN code:name ...
 *   COUNTRIES number ...             -> COUNTRIES code:name ..., then TRANSFER id status message for
 *                                       each of the user's transfers to these numbers
 *   AMOUNT country txType accountType number amount notifyNumber
 *                                    -> AMOUNT code message totalCost smsCost currency
 *   TRANSFER (fields as AMOUNT)      -> TRANSFER id 2 message; after processingMillis TRANSFER id 1|0 message;
 *                                       without a receiver number TRANSFER (no id) 0 message
 * Codes: 0 ok, -2 the user's balance too low, -4 payout agent's balance too low,
 * -5 no rate for the country, -8/-9 under/over the country's limits, -10 not a positive amount.
 * Cost = amount * rate, plus smsCost with a notification number. Run: java MoneyServer port
 * user:password:balance:currency ... code:name:rate:min:max:payoutBalance ...
 */
public final class MoneyServer implements Runnable {
    static final class Agent {
        String password, currency;
        double balance;
    }

    static final class Country {
        String name;
        double rate, min, max, payout;
    }

    static final class Transfer {
        int id, status = 2;
        String user, number, message;
    }

    public final ServerSocket socket;
    public double smsCost = 0.5;
    public long processingMillis = 1000;
    final Map<String, Agent> agents = new HashMap<>();
    final Map<Integer, Country> countries = new LinkedHashMap<>();
    final List<Transfer> transfers = new ArrayList<>();
    final Timer timer = new Timer(true);

    public MoneyServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "money-server");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void addAgent(String user, String password, double balance, String currency) {
        Agent a = new Agent();
        a.password = password;
        a.balance = balance;
        a.currency = currency;
        agents.put(user, a);
    }

    public synchronized void addCountry(int code, String name, double rate, double min, double max, double payout) {
        Country c = new Country();
        c.name = name;
        c.rate = rate;
        c.min = min;
        c.max = max;
        c.payout = payout;
        countries.put(code, c);
    }

    public synchronized double balance(String user) {
        return agents.get(user).balance;
    }

    public void close() throws IOException {
        timer.cancel();
        socket.close();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket s = socket.accept();
                new Thread(() -> serve(s)).start();
            }
        } catch (IOException closed) {
        }
    }

    void serve(Socket s) {
        try (Socket link = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(link.getOutputStream(), "UTF-8"), true);
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t", -1);
                if (!answer(f, out))
                    return;
            }
        } catch (IOException | RuntimeException e) {
        }
    }

    /** Answers one request; false closes the link. */
    synchronized boolean answer(String[] f, PrintWriter out) {
        Agent agent = agents.get(f[3]);
        if (agent == null || !agent.password.equals(f[4]))
            return false;
        if (f[0].equals("LOGIN") || f[0].equals("COUNTRIES")) {
            StringBuilder b = new StringBuilder(f[0]);
            for (Map.Entry<Integer, Country> c : countries.entrySet())
                b.append('\t').append(c.getKey()).append(':').append(c.getValue().name);
            send(out, b);
            for (Transfer t : transfers)
                for (int i = 5; i < f.length && f[0].equals("COUNTRIES"); i++)
                    if (t.user.equals(f[3]) && t.number.equals(f[i]))
                        send(out, "TRANSFER", t.id, t.status, t.message);
        } else if (f[0].equals("AMOUNT")) {
            double cost = cost(f);
            int code = check(agent, f, cost);
            send(out, "AMOUNT", code, code == 0 ? "Balance after transfer: " + money(agent.balance - cost) : "",
                    code == 0 ? money(cost) : "", f[10].isEmpty() ? "" : money(smsCost), agent.currency);
        } else if (f[0].equals("TRANSFER") && f[8].isEmpty()) {
            send(out, "TRANSFER", "", 0, "Transfer refused: no receiver number");
        } else if (f[0].equals("TRANSFER")) {
            Transfer t = new Transfer();
            t.id = transfers.size() + 1;
            t.user = f[3];
            t.number = f[8];
            t.message = "Transfer " + t.id + " is processing";
            transfers.add(t);
            send(out, "TRANSFER", t.id, 2, t.message);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    process(t, agent, f, out);
                }
            }, processingMillis);
        } else
            return false;
        return true;
    }

    /** Performs a transfer if the balances still allow it and reports its final status. */
    synchronized void process(Transfer t, Agent agent, String[] f, PrintWriter out) {
        double cost = cost(f);
        int code = check(agent, f, cost);
        if (code == 0) {
            agent.balance -= cost;
            countries.get((int) num(f[5])).payout -= num(f[9]);
            t.status = 1;
            t.message = "Transfer " + t.id + " done, balance " + money(agent.balance);
        } else {
            t.status = 0;
            t.message = "Transfer " + t.id + " failed, code " + code;
        }
        send(out, "TRANSFER", t.id, t.status, t.message);
    }

    double cost(String[] f) {
        Country c = countries.get((int) num(f[5]));
        double amount = num(f[9]);
        return (c == null ? 0 : amount * c.rate) + (f[10].isEmpty() ? 0 : smsCost);
    }

    int check(Agent agent, String[] f, double cost) {
        Country c = countries.get((int) num(f[5]));
        double amount = num(f[9]);
        if (!(amount > 0))
            return -10;
        if (c == null)
            return -5;
        if (amount < c.min)
            return -8;
        if (amount > c.max)
            return -9;
        if (cost > agent.balance)
            return -2;
        return amount > c.payout ? -4 : 0;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static void send(PrintWriter out, Object... fields) {
        StringBuilder b = new StringBuilder();
        for (Object o : fields)
            b.append(b.length() == 0 ? "" : "\t").append(o);
        synchronized (out) {
            out.println(b);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        MoneyServer server = new MoneyServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":");
            if (p.length == 4)
                server.addAgent(p[0], p[1], Double.parseDouble(p[2]), p[3]);
            else
                server.addCountry(Integer.parseInt(p[0]), p[1], Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                        Double.parseDouble(p[4]), Double.parseDouble(p[5]));
        }
        System.out.println("money server on " + server.socket.getLocalSocketAddress());
        Thread.currentThread().join();
    }
}
