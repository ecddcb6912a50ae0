/*
 * Exchanges text and files over an already connected Socket through a singleton whose public
 * methods pass straight to the static StreamHelper routines. Text is one write followed by
 * shutting down output, so the reader collects lines until end of stream and then answers with a
 * status code sent as text ("200" or "-1"). A file travels as its name, its length and then its
 * raw bytes, followed by a status line from the sender. Each routine closes the streams it opened,
 * and closing a socket stream closes the socket too, so a socket carries one sendText and nothing
 * after it.
 */
package com.evredex.swappmarket.ui.lanscan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketTransfer {

    /**
     * INSTANCE is built when the holder class is first initialized, normally on the first
     * getInstance call, and JVM class initialization makes that happen once even across threads.
     */
    public static class InstanceHolder {
        private static SocketTransfer INSTANCE = new SocketTransfer();
    }

    private SocketTransfer() {

    }

    public void sendText(String msg, Socket s) {
        StreamHelper.sendText(msg, s);
    }


    public void sendStatus(int status, Socket s) {
        StreamHelper.sendStatus(status, s);
    }

    public String receiveText(Socket s) {
        return StreamHelper.receiveText(s);
    }


    public void sendFile(String filePath, Socket s) {
        StreamHelper.sendFileAt(filePath, s);
    }

    public void receiveFile(String dir, Socket s) {
        StreamHelper.receiveFileData(dir, s);
    }

    /**
     * Status codes travel as decimal text through sendText, so the peer reads "200" for success
     * and "-1" for failure.
     */
    public static final int STATUS_OK = 200;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_PORT = 8888;

    public static SocketTransfer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class StreamHelper {


        // 发送文本
        static void sendText(String msg, Socket s) {
            OutputStream os = null;
            PrintWriter pw = null;
            try {
                os = s.getOutputStream();
                pw = new PrintWriter(os);
                pw.write(msg);
                pw.write("\n");
                pw.flush();
                s.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(pw);
                closeQuietly(os);
            }
        }


        /**
         * Every line gets "\n" appended, so an incoming "a\nb" comes back as "a\nb\n", and an
         * empty stream gives "". On success it shuts down input and sends "200" before returning;
         * on any exception it sends "-1" and returns null.
         */
        static String receiveText(Socket s) {
            InputStream is = null;
            InputStreamReader isReader = null;
            BufferedReader br = null;
            try {
                is = s.getInputStream();
                isReader = new InputStreamReader(is);
                br = new BufferedReader(isReader);
                String msg = "";
                String line;
                while ((line = br.readLine()) != null) {
                    msg += line + "\n";
                }
                s.shutdownInput();
                sendStatus(STATUS_OK, s);
                return msg;
            } catch (Exception e) {
                sendStatus(STATUS_ERROR, s);
                e.printStackTrace();
            } finally {
                closeQuietly(br);
                closeQuietly(isReader);
                closeQuietly(is);
            }
            return null;
        }

        // 发送文件
        static void sendFileAt(String filePath, Socket s) {
            File file = new File(filePath);
            sendFileData(file, s);
        }

        /**
         * The header is the name from writeUTF (a 2-byte length followed by modified UTF-8) and
         * then the size as an 8-byte long taken from file.length(). The data follows in 5 KB
         * chunks. A missing file makes FileInputStream throw before any header is written, so the
         * peer gets only the "-1" status text.
         */
        static void sendFileData(File file, Socket s) {
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            DataInputStream dis = null;
            DataOutputStream dos = null;
            try {
                fis = new FileInputStream(file.getAbsolutePath());
                bis = new BufferedInputStream(fis);
                dis = new DataInputStream(bis);
                dos = new DataOutputStream(s.getOutputStream());
                dos.writeUTF(file.getName());
                dos.flush();
                dos.writeLong(file.length());
                dos.flush();
                byte[] bt = new byte[5 * 1024];
                int length;
                while ((length = dis.read(bt)) != -1) {
                    dos.write(bt, 0, length);
                }
                dos.flush();
                sendStatus(STATUS_OK, s);
            } catch (Exception e) {
                sendStatus(STATUS_ERROR, s);
                e.printStackTrace();
            } finally {
                closeQuietly(dos);
                closeQuietly(dis);
                closeQuietly(bis);
                closeQuietly(fis);
            }
        }

        /**
         * Reads the name, then the length, then that many bytes. Sends no status back.
         */
        static void receiveFileData(String dir, Socket socket) {
            FileOutputStream fout = null;
            BufferedOutputStream out = null;
            DataOutputStream output = null;
            BufferedInputStream bis = null;
            DataInputStream input = null;
            try {
                bis = new BufferedInputStream(socket.getInputStream());
                input = new DataInputStream(bis);
                byte[] bt = new byte[5 * 1024];
                int length;
                long total = 0;
                long timeStamp = 0;
                // keep only the name part of the remote file name so it cannot leave the target directory
                String fileName = dir + "client" + new File(input.readUTF()).getName();
                fout = new FileOutputStream(fileName);
                out = new BufferedOutputStream(fout);
                output = new DataOutputStream(out);
                // With a length of 0 the loop never runs, an empty file is kept and the progress
                // division is never reached.
                long fileLength = input.readLong();
                System.out.println("File Size()：" + fileLength + "bytes");
                System.out.println("开始接收文件!\n");
                // Stops at fileLength: the sender writes its status line right after the file bytes.
                while (total < fileLength
                        && (length = input.read(bt, 0, (int) Math.min(bt.length, fileLength - total))) != -1) {
                    total += length;
                    // timeStamp starts at 0, so the first chunk always prints progress and later
                    // prints come at most about every 100 ms.
                    if ((System.currentTimeMillis() - timeStamp) > 100) {
                        // e.g. 2560 of 10240 bytes prints 25.
                        System.out.println("文件接收了" + (total * 100 / fileLength) + "%\n");
                        timeStamp = System.currentTimeMillis();
                    }
                    output.write(bt, 0, length);
                }
                if (total < fileLength) {
                    // The output is closed before the delete so the partial file is released. The
                    // EOFException then goes to the catch below, which only prints it, so the
                    // caller gets no sign of failure.
                    output.close();
                    new File(fileName).delete();
                    throw new EOFException("Stream ended after " + total + " of " + fileLength + " bytes");
                }
                System.out.println("接收完成，文件存为" + fileName + "\n");
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(output);
                closeQuietly(fout);
                closeQuietly(out);
                closeQuietly(input);
                closeQuietly(bis);
            }
        }


        /**
         * This goes through sendText, so sending a status also shuts down output and closes the
         * socket; any later write on it fails.
         */
        static void sendStatus(int code, Socket s) {
            sendText(String.valueOf(code), s);
        }

        /**
         * Each closeQuietly overload skips null and only prints close failures, so cleanup in
         * finally blocks never throws. The overload is chosen at compile time from the argument's
         * declared type.
         */
        static void closeQuietly(InputStream c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(OutputStream c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(InputStreamReader c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(DataOutputStream c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(DataInputStream c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(FileInputStream c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(BufferedInputStream c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(PrintWriter c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        static void closeQuietly(BufferedReader c) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
