// libmsc-jni: the audio engine behind MainActivity's native methods.
// Decoding by FFmpeg (libavformat, libavcodec, libswresample), tempo and pitch by SoundTouch,
// MP3 export by LAME. The whole file is held as interleaved 16-bit PCM at its own rate.
#include <jni.h>

#include <algorithm>
#include <atomic>
#include <cmath>
#include <cstdint>
#include <cstdio>
#include <mutex>
#include <string>
#include <vector>

#include <lame/lame.h>
#include <soundtouch/SoundTouch.h>

extern "C" {
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswresample/swresample.h>
}

using soundtouch::SAMPLETYPE;
using soundtouch::SoundTouch;

namespace {

const int CHUNK_FRAMES = 2048;

// What the UI thread sets, and the render thread reads under the lock.
struct Params {
    double current = 0, left = 0, right = 0;  // seconds
    bool seekRequested = false;
    float tempo = 0, pitch = 0;
    bool quickseek = false, aaFilter = true;
    int volume = 100;
    bool playLeft = true, playRight = true, reduceVocals = false, loop = false;
};

// The decoded file. Only the render thread, which opens, plays and exports in turn, writes it.
struct Engine {
    std::mutex lock;
    Params params;
    std::atomic<bool> pauseRequested{false};

    std::vector<int16_t> pcm;  // interleaved
    long frames = 0;
    int channels = 0;
    int rate = 0;
    std::string title, artist;
};

Engine engine;

void configure(SoundTouch &st, const Engine &e, const Params &p) {
    st.setSampleRate(e.rate);
    st.setChannels(e.channels);
    st.setTempoChange(p.tempo);
    st.setPitchSemiTones(p.pitch);
    st.setSetting(SETTING_USE_QUICKSEEK, p.quickseek ? 1 : 0);
    st.setSetting(SETTING_USE_AA_FILTER, p.aaFilter ? 1 : 0);
}

Params snapshot() {
    std::lock_guard<std::mutex> guard(engine.lock);
    Params p = engine.params;
    engine.params.seekRequested = false;
    return p;
}

// Source frames [from, from + count) into SoundTouch.
void feed(SoundTouch &st, const Engine &e, long from, long count) {
    std::vector<SAMPLETYPE> in(count * e.channels);
    const int16_t *src = e.pcm.data() + from * e.channels;
    for (size_t i = 0; i < in.size(); i++) {
        in[i] = src[i] / 32768.0f;
    }
    st.putSamples(in.data(), count);
}

// SoundTouch output to 16-bit PCM, with vocals, channels and volume applied.
void render(const std::vector<SAMPLETYPE> &in, long count, int channels, const Params &p, int16_t *out) {
    const float gain = p.volume / 100.0f * 32768.0f;
    for (long f = 0; f < count; f++) {
        float l = in[f * channels];
        if (channels == 2) {
            float r = in[f * 2 + 1];
            if (p.reduceVocals) {
                l = r = l - r;
            }
            l = p.playLeft ? l : 0;
            r = p.playRight ? r : 0;
            out[f * 2 + 1] = (int16_t)std::clamp(r * gain, -32768.0f, 32767.0f);
        } else if (!p.playLeft && !p.playRight) {
            l = 0;
        }
        out[f * channels] = (int16_t)std::clamp(l * gain, -32768.0f, 32767.0f);
    }
}

long toFrame(const Engine &e, double seconds) {
    return std::clamp((long)std::llround(seconds * e.rate), 0L, e.frames);
}

std::string tag(AVFormatContext *fmt, AVStream *stream, const char *key) {
    AVDictionaryEntry *entry = av_dict_get(fmt->metadata, key, nullptr, 0);
    if (!entry) {
        entry = av_dict_get(stream->metadata, key, nullptr, 0);
    }
    return entry ? entry->value : "";
}

// Decodes the whole file into e; false for a missing file or one with no audio.
bool decode(const char *path, Engine &e) {
    AVFormatContext *fmt = nullptr;
    if (avformat_open_input(&fmt, path, nullptr, nullptr) < 0) {
        return false;
    }
    AVCodecContext *codec = nullptr;
    SwrContext *swr = nullptr;
    AVPacket *packet = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    std::vector<int16_t> pcm;
    bool ok = false;
    const AVCodec *decoder = nullptr;
    int index = avformat_find_stream_info(fmt, nullptr) < 0 ? -1
        : av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &decoder, 0);
    if (index >= 0) {
        codec = avcodec_alloc_context3(decoder);
        avcodec_parameters_to_context(codec, fmt->streams[index]->codecpar);
    }
    if (codec && avcodec_open2(codec, decoder, nullptr) == 0) {
        int channels = std::min(codec->ch_layout.nb_channels, 2);
        AVChannelLayout outLayout;
        av_channel_layout_default(&outLayout, channels);
        swr_alloc_set_opts2(&swr, &outLayout, AV_SAMPLE_FMT_S16, codec->sample_rate,
                            &codec->ch_layout, codec->sample_fmt, codec->sample_rate, 0, nullptr);
        if (swr && swr_init(swr) == 0) {
            auto convert = [&](AVFrame *in) {
                int room = swr_get_out_samples(swr, in ? in->nb_samples : 0);
                size_t start = pcm.size();
                pcm.resize(start + (size_t)room * channels);
                uint8_t *out = (uint8_t *)(pcm.data() + start);
                int got = swr_convert(swr, &out, room, in ? (const uint8_t **)in->extended_data : nullptr,
                                      in ? in->nb_samples : 0);
                pcm.resize(start + (size_t)std::max(got, 0) * channels);
            };
            auto drain = [&]() {
                while (avcodec_receive_frame(codec, frame) == 0) {
                    convert(frame);
                }
            };
            while (av_read_frame(fmt, packet) >= 0) {
                if (packet->stream_index == index && avcodec_send_packet(codec, packet) == 0) {
                    drain();
                }
                av_packet_unref(packet);
            }
            avcodec_send_packet(codec, nullptr);
            drain();
            convert(nullptr);
            if (!pcm.empty()) {
                e.pcm.swap(pcm);
                e.channels = channels;
                e.rate = codec->sample_rate;
                e.frames = (long)(e.pcm.size() / channels);
                e.title = tag(fmt, fmt->streams[index], "title");
                e.artist = tag(fmt, fmt->streams[index], "artist");
                ok = true;
            }
        }
        av_channel_layout_uninit(&outLayout);
    }
    swr_free(&swr);
    avcodec_free_context(&codec);
    av_frame_free(&frame);
    av_packet_free(&packet);
    avformat_close_input(&fmt);
    return ok;
}

// LAME takes any number and quietly uses the nearest bitrate that it has; a number that stands in
// none of its MPEG bitrate tables is refused here.
bool lameHasBitrate(int kbps) {
    for (int version = 0; version < 3; version++) {
        for (int index = 1; index < 16; index++) {
            if (lame_get_bitrate(version, index) == kbps) {
                return true;
            }
        }
    }
    return false;
}

bool writeWav(FILE *out, int channels, int rate, uint32_t dataBytes) {
    auto u32 = [&](uint32_t v) { uint8_t b[4] = {(uint8_t)v, (uint8_t)(v >> 8), (uint8_t)(v >> 16), (uint8_t)(v >> 24)}; fwrite(b, 1, 4, out); };
    auto u16 = [&](uint16_t v) { uint8_t b[2] = {(uint8_t)v, (uint8_t)(v >> 8)}; fwrite(b, 1, 2, out); };
    fseek(out, 0, SEEK_SET);
    fwrite("RIFF", 1, 4, out);
    u32(36 + dataBytes);
    fwrite("WAVEfmt ", 1, 8, out);
    u32(16);
    u16(1);
    u16(channels);
    u32(rate);
    u32(rate * channels * 2);
    u16(channels * 2);
    u16(16);
    fwrite("data", 1, 4, out);
    u32(dataBytes);
    return !ferror(out);
}

jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = env->GetObjectClass(obj);
    jmethodID id = env->GetMethodID(cls, name, sig);
    env->DeleteLocalRef(cls);
    return id;
}

}  // namespace

#define JNI(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_torsaria_musicspeedchanger_MainActivity_##name

JNI(jboolean, openAudioFile)(JNIEnv *env, jobject, jstring path) {
    const char *p = env->GetStringUTFChars(path, nullptr);
    bool ok = decode(p, engine);
    env->ReleaseStringUTFChars(path, p);
    return ok;
}

JNI(jboolean, getAudioFileInfo)(JNIEnv *env, jobject self, jint width, jboolean buildPeaks) {
    if (engine.frames == 0) {
        return false;
    }
    int columns = buildPeaks ? std::max(width, 0) : 0;
    std::vector<jint> minPeaks(columns), maxPeaks(columns);
    for (int c = 0; c < columns; c++) {
        long from = engine.frames * c / columns, to = engine.frames * (c + 1) / columns;
        int lo = 0, hi = 0;
        for (long i = from * engine.channels; i < to * engine.channels; i++) {
            lo = std::min(lo, (int)engine.pcm[i]);
            hi = std::max(hi, (int)engine.pcm[i]);
        }
        minPeaks[c] = -lo;
        maxPeaks[c] = hi;
    }
    double seconds = (double)engine.frames / engine.rate;
    int channels = engine.channels, rate = engine.rate;
    std::string title = engine.title, artist = engine.artist;

    jintArray mins = env->NewIntArray(columns), maxs = env->NewIntArray(columns);
    env->SetIntArrayRegion(mins, 0, columns, minPeaks.data());
    env->SetIntArrayRegion(maxs, 0, columns, maxPeaks.data());
    jstring jTitle = env->NewStringUTF(title.c_str()), jArtist = env->NewStringUTF(artist.c_str());
    env->CallVoidMethod(self, method(env, self, "setGraphData", "([I[IIDLjava/lang/String;Ljava/lang/String;III)V"),
                        mins, maxs, columns, seconds, jTitle, jArtist, channels, rate, 16);
    return !env->ExceptionCheck();
}

// Setters of the UI thread: each stores its value under the lock.
#define SETTER(name, type, body) \
    JNI(void, name)(JNIEnv *, jobject, type value) { \
        std::lock_guard<std::mutex> guard(engine.lock); \
        Params &p = engine.params; \
        body; \
    }

SETTER(setCurrentTime, jfloat, p.current = value; p.seekRequested = true)
SETTER(setLeftBorderTime, jfloat, p.left = value)
SETTER(setRightBorderTime, jfloat, p.right = value)
SETTER(setAudioTempo, jfloat, p.tempo = value)
SETTER(setAudioPitch, jfloat, p.pitch = value)
SETTER(setAudioQuickseek, jboolean, p.quickseek = value)
SETTER(setAudioAAFilter, jboolean, p.aaFilter = value)
SETTER(setAudioVolume, jint, p.volume = value)
SETTER(setReduceVocals, jboolean, p.reduceVocals = value)
SETTER(setAudioLoop, jboolean, p.loop = value)

JNI(void, setAudioChannels)(JNIEnv *, jobject, jboolean left, jboolean right) {
    std::lock_guard<std::mutex> guard(engine.lock);
    engine.params.playLeft = left;
    engine.params.playRight = right;
}

// Each playAudioFile call has a SoundTouch of its own, so what it still holds is dropped when the
// call returns, for a pause and a stop alike; a pause resumes from the position last reported.
JNI(void, pauseAudioFile)(JNIEnv *, jobject, jboolean pause) {
    engine.pauseRequested = pause;
}

JNI(void, playAudioFile)(JNIEnv *env, jobject self, jbyteArray buffer) {
    jmethodID playSound = method(env, self, "playSound", "([BI)V");
    jmethodID updateMarker = method(env, self, "updateCurrentMarker", "(F)V");
    const int channels = engine.channels;
    const jsize bytes = env->GetArrayLength(buffer);
    if (engine.frames == 0 || bytes < 2 * channels) {
        return;
    }
    engine.pauseRequested = false;
    Params p = snapshot();
    SoundTouch player;
    configure(player, engine, p);
    const long capacity = bytes / (2 * channels);
    std::vector<SAMPLETYPE> out(capacity * channels);
    std::vector<int16_t> pcm(capacity * channels);
    long position = toFrame(engine, p.current);
    bool ending = false;
    while (!engine.pauseRequested) {
        Params now = snapshot();
        if (now.tempo != p.tempo || now.pitch != p.pitch || now.quickseek != p.quickseek || now.aaFilter != p.aaFilter) {
            configure(player, engine, now);
        }
        p = now;
        if (p.seekRequested) {
            player.clear();
            position = toFrame(engine, p.current);
            ending = false;
        }
        long left = toFrame(engine, p.left), right = std::max(toFrame(engine, p.right), left);
        while (!ending && (long)player.numSamples() < capacity) {
            if (position >= right) {
                if (p.loop && right > left) {
                    position = left;
                    continue;
                }
                player.flush();
                ending = true;
                break;
            }
            long count = std::min((long)CHUNK_FRAMES, right - position);
            feed(player, engine, position, count);
            position += count;
        }
        long got = player.receiveSamples(out.data(), capacity);
        render(out, got, channels, p, pcm.data());
        // the source position of what has been played so far
        double played = position - player.numUnprocessedSamples() - player.numSamples() * (1.0 + p.tempo / 100.0);
        if (played < left && p.loop) {
            played += right - left;
        }
        float seconds = (float)(std::max(played, 0.0) / engine.rate);
        {
            std::lock_guard<std::mutex> guard(engine.lock);
            if (!engine.params.seekRequested) {
                engine.params.current = seconds;
            }
        }
        if (got > 0) {
            env->SetByteArrayRegion(buffer, 0, got * channels * 2, (const jbyte *)pcm.data());
            env->CallVoidMethod(self, playSound, buffer, (jint)(got * channels * 2));
            env->CallVoidMethod(self, updateMarker, seconds);
        }
        if (env->ExceptionCheck()) {
            return;
        }
        if (ending && player.numSamples() == 0) {
            env->CallVoidMethod(self, method(env, self, "notifyPlayingEndReached", "()V"));
            return;
        }
    }
}

JNI(jboolean, saveAudioFile)(JNIEnv *env, jobject, jstring path, jint format, jint bitrate) {
    const int channels = engine.channels, rate = engine.rate;
    if (engine.frames == 0) {
        return false;
    }
    Params p;
    {
        std::lock_guard<std::mutex> guard(engine.lock);
        p = engine.params;
    }
    const char *chars = env->GetStringUTFChars(path, nullptr);
    const std::string name = chars;
    env->ReleaseStringUTFChars(path, chars);
    FILE *file = fopen(name.c_str(), "wb");
    if (!file) {
        return false;
    }
    lame_t lame = nullptr;
    bool ok = true;
    if (format == 1) {
        lame = lame_init();
        lame_set_in_samplerate(lame, rate);
        lame_set_num_channels(lame, channels);
        lame_set_VBR(lame, vbr_off);
        lame_set_brate(lame, bitrate);
        ok = lameHasBitrate(bitrate) && lame_init_params(lame) >= 0;
    } else {
        ok = writeWav(file, channels, rate, 0);
    }
    SoundTouch st;
    configure(st, engine, p);
    std::vector<SAMPLETYPE> out(CHUNK_FRAMES * channels);
    std::vector<int16_t> pcm(CHUNK_FRAMES * channels);
    std::vector<unsigned char> mp3(CHUNK_FRAMES * 5 / 4 + 7200);
    uint32_t dataBytes = 0;
    long position = toFrame(engine, p.left), right = toFrame(engine, p.right);
    bool flushed = false;
    while (ok && !flushed) {
        if (position < right) {
            long count = std::min((long)CHUNK_FRAMES, right - position);
            feed(st, engine, position, count);
            position += count;
        } else {
            st.flush();
            flushed = true;
        }
        long got;
        while (ok && (got = st.receiveSamples(out.data(), CHUNK_FRAMES)) > 0) {
            render(out, got, channels, p, pcm.data());
            if (lame) {
                int n = channels == 2
                    ? lame_encode_buffer_interleaved(lame, pcm.data(), got, mp3.data(), mp3.size())
                    : lame_encode_buffer(lame, pcm.data(), pcm.data(), got, mp3.data(), mp3.size());
                ok = n >= 0 && fwrite(mp3.data(), 1, n, file) == (size_t)n;
            } else {
                ok = fwrite(pcm.data(), 2, got * channels, file) == (size_t)(got * channels);
                dataBytes += got * channels * 2;
            }
        }
    }
    if (ok && lame) {
        int n = lame_encode_flush(lame, mp3.data(), mp3.size());
        ok = n >= 0 && fwrite(mp3.data(), 1, n, file) == (size_t)n;
        // the Info frame that LAME left room for at the start: it tells decoders the exact length
        size_t tag = lame_get_lametag_frame(lame, mp3.data(), mp3.size());
        ok = ok && fseek(file, 0, SEEK_SET) == 0 && fwrite(mp3.data(), 1, tag, file) == tag;
    } else if (ok) {
        ok = writeWav(file, channels, rate, dataBytes);
    }
    if (lame) {
        lame_close(lame);
    }
    ok = fclose(file) == 0 && ok;
    if (!ok) {
        remove(name.c_str());  // no broken file is left in the music folder
    }
    return ok;
}
