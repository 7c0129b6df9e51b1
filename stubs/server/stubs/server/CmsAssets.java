// Replacement server (stubs/): stands in for the CMS's asset storage, the images and videos its documents link to.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static stubs.server.ReplacementServers.error;

/**
 * The files under content.cms.example/static/, made from their names: a .png is a plain solid
 * placeholder, and a .mp4 is a 16x16 H.264 clip of {@link #VIDEO_SECONDS} one-second frames, each
 * frame one uncompressed (I_PCM) macroblock, so any decoder can play it. The colour comes from the
 * name.
 */
class CmsAssets {

    static final int VIDEO_SECONDS = 10;

    void handle(HttpExchange exchange, String path) throws IOException {
        // Unlike a real asset store, which serves the bytes of files it holds, this stub builds a
        // file for any path ending in .png or .mp4 and answers 200 whether or not such an asset
        // exists; only other endings get a 404. The colour is the low 24 bits of the path's
        // hashCode, so one path always gets the same colour.
        int rgb = path.hashCode() & 0xFFFFFF;
        byte[] body;
        String type;
        if (path.endsWith(".png")) {
            // Every image is 320x180, whatever the path, so an app that reads an image's real size
            // from the file always sees these dimensions here.
            body = png(320, 180, rgb);
            type = "image/png";
        } else if (path.endsWith(".mp4")) {
            body = mp4(rgb);
            type = "video/mp4";
        } else {
            error(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] png(int width, int height, int rgb) {
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        Bytes png = new Bytes().raw(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new Bytes().u32(width).u32(height).u8(8).u8(2).u8(0).u8(0).u8(0).toArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toArray();
    }

    private static void chunk(Bytes png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.u32(data.length).text(type).raw(data).u32((int) crc.getValue());
    }

    /** An MP4 file: ftyp, moov with one avc1 track, then mdat with one IDR frame per second. */
    private static byte[] mp4(int rgb) {
        byte[] sps = nal(0x67, new Bits().u(66, 8).u(0xC0, 8).u(10, 8) // baseline, level 1
                .ue(0).ue(0).ue(0).ue(0).ue(0) // sps id, frame_num and POC sizes, POC type 0, no refs
                .u(0, 1).ue(0).ue(0) // 1x1 macroblocks
                .u(1, 1).u(1, 1).u(0, 1).u(0, 1).trailing()); // frames only, no cropping, no VUI
        byte[] pps = nal(0x68, new Bits().ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0)
                .u(0, 1).u(0, 2).se(0).se(0).se(0).u(0, 1).u(0, 1).u(0, 1).trailing());
        int y = (77 * (rgb >> 16 & 0xFF) + 150 * (rgb >> 8 & 0xFF) + 29 * (rgb & 0xFF)) >> 8;
        Bytes mdat = new Bytes();
        int[] sizes = new int[VIDEO_SECONDS];
        for (int frame = 0; frame < VIDEO_SECONDS; frame++) {
            Bits slice = new Bits().ue(0).ue(7).ue(0).u(0, 4) // first mb, I slice, pps 0, frame_num
                    .ue(frame % 2).u(0, 4).u(0, 1).u(0, 1).se(0) // idr_pic_id, POC, ref marking, qp
                    .ue(25).align(); // I_PCM macroblock
            for (int i = 0; i < 384; i++) {
                slice.u(Math.max(1, i < 256 ? y : 128), 8);
            }
            byte[] nal = nal(0x65, slice.trailing());
            sizes[frame] = 4 + nal.length;
            mdat.u32(nal.length).raw(nal);
        }

        byte[] avcC = new Bytes().u8(1).u8(66).u8(0xC0).u8(10).u8(0xFF)
                .u8(0xE1).u16(sps.length).raw(sps).u8(1).u16(pps.length).raw(pps).toArray();
        byte[] avc1 = new Bytes().zeros(6).u16(1).zeros(16).u16(16).u16(16)
                .u32(0x00480000).u32(0x00480000).u32(0).u16(1).zeros(32).u16(0x18).u16(0xFFFF)
                .box("avcC", avcC).toArray();
        Bytes stsz = new Bytes().u32(0).u32(0).u32(VIDEO_SECONDS);
        for (int size : sizes) {
            stsz.u32(size);
        }
        byte[] ftyp = new Bytes().text("isom").u32(512).text("isomiso2avc1mp41").toArray();
        int duration = VIDEO_SECONDS * 1000;
        for (int offset = 0; ; ) {
            byte[] stbl = new Bytes()
                    .box("stsd", new Bytes().u32(0).u32(1).box("avc1", avc1).toArray())
                    .box("stts", new Bytes().u32(0).u32(1).u32(VIDEO_SECONDS).u32(1000).toArray())
                    .box("stsc", new Bytes().u32(0).u32(1).u32(1).u32(VIDEO_SECONDS).u32(1).toArray())
                    .box("stsz", stsz.toArray())
                    .box("stco", new Bytes().u32(0).u32(1).u32(offset).toArray()).toArray();
            byte[] minf = new Bytes()
                    .box("vmhd", new Bytes().u32(1).zeros(8).toArray())
                    .box("dinf", new Bytes().box("dref", new Bytes().u32(0).u32(1)
                            .box("url ", new Bytes().u32(1).toArray()).toArray()).toArray())
                    .box("stbl", stbl).toArray();
            byte[] mdia = new Bytes()
                    .box("mdhd", new Bytes().u32(0).u32(0).u32(0).u32(1000).u32(duration).u16(0x55C4).u16(0).toArray())
                    .box("hdlr", new Bytes().u32(0).u32(0).text("vide").zeros(12).text("Video\0").toArray())
                    .box("minf", minf).toArray();
            byte[] trak = new Bytes()
                    .box("tkhd", new Bytes().u32(3).u32(0).u32(0).u32(1).u32(0).u32(duration).zeros(16)
                            .raw(matrix()).u32(16 << 16).u32(16 << 16).toArray())
                    .box("mdia", mdia).toArray();
            byte[] moov = new Bytes()
                    .box("mvhd", new Bytes().u32(0).u32(0).u32(0).u32(1000).u32(duration)
                            .u32(0x00010000).u16(0x0100).zeros(10).raw(matrix()).zeros(24).u32(2).toArray())
                    .box("trak", trak).toArray();
            int dataStart = 8 + ftyp.length + 8 + moov.length + 8;
            if (offset == dataStart) {
                return new Bytes().box("ftyp", ftyp).box("moov", moov).box("mdat", mdat.toArray()).toArray();
            }
            offset = dataStart;
        }
    }

    private static byte[] matrix() {
        return new Bytes().u32(0x00010000).u32(0).u32(0).u32(0).u32(0x00010000).u32(0)
                .u32(0).u32(0).u32(0x40000000).toArray();
    }

    /** A NAL unit with its header byte, emulation-prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** A big-endian byte writer with ISO boxes. */
    private static class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes u8(int value) {
            out.write(value);
            return this;
        }

        Bytes u16(int value) {
            return u8(value >> 8).u8(value);
        }

        Bytes u32(int value) {
            return raw(ByteBuffer.allocate(4).putInt(value).array());
        }

        Bytes zeros(int count) {
            return raw(new byte[count]);
        }

        Bytes text(String text) {
            return raw(text.getBytes(StandardCharsets.US_ASCII));
        }

        Bytes raw(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        Bytes box(String type, byte[] content) {
            return u32(8 + content.length).text(type).raw(content);
        }

        byte[] toArray() {
            return out.toByteArray();
        }
    }

    /** An H.264 bit writer: fixed-width and Exp-Golomb codes. */
    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int width = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(0, width - 1).u(value + 1, width);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (count != 0) {
                u(0, 1);
            }
            return this;
        }

        byte[] trailing() {
            u(1, 1).align();
            return out.toByteArray();
        }
    }
}
