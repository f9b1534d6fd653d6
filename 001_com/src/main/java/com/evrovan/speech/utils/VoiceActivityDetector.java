package com.evrovan.speech.utils;

/**
 * Spectral voice activity detector. Each input block is cut into overlapping frames; per-band SNR
 * against a running noise estimate decides between speech and silence, and the outcome is written
 * into the shared recorder state.
 */
public class VoiceActivityDetector {
    private int sampleRate;
    private int frameLength;
    private int frameShift;
    //input buffer size in samples
    private int bufferSize;
    private int bufferOffset;
    private int dataEnd;
    private short[] inputBuffer;
    private short[] outputBuffer;
    private int outputLength;
    private int historySize;
    private short[] historyBuffer;
    private int historyFill;


    /**
     * hamming window, used to reduce the side lobes of the spectrum.
     */
    private double[] hammingWindow;
    //fft tables
    private int fftSize;
    private int log2FFTSize;
    private int halfFFTSize;
    private int lowBand;
    private int midBand;
    private int highBand;
    private double lowBandTh;
    private double midBandTh;
    private double highBandTh;
    private double topBandTh;
    private int[] bitReverseTable;
    private double[] sinTable;
    private double[] cosTable;

    private double[] windowedFrame;
    private double[] fftR;
    private double[] fftI;
    private double[] powerSpec;

    private double[] snrSpec;
    private double spectrumSmooth;
    private double[] noiseSpec;
    private double[] spec;
    private double[] preSpec;
    //spectrum smoothed over time
    private double[] smoothedSpec;
    private int smoothWidth;
    private double[] smoothCoe;
    private double beta;
    private double gama;
    private double alpha;

    private int silenceCnt;
    private int speechCnt;
    private int frameIdx;
    private SpeechRecorder recorder;

    private int noiseFrames;
    private double energyTh;


    /**
     * @param sampleRate              sample rate
     * @param frameLength             frame length in points
     * @param frameShift              frame shift in points
     * @param frameCenterShift        frame center shift
     * @param buffSize                history buffer size
     * @param specSmooth              smooth factor on spectrum
     * @param rollback                the rollback Factor
     * @param highLobby               high lobby attenuation
     * @param alpha                   alpha
     * @param lowBand                 low band snr threshold
     * @param midBand                 mid band snr threshold
     * @param highBand                high band snr threshold
     * @param topBand                 top band snr threshold
     * @param fftSize                 fft length
     * @param smoothWidth             smooth length
     * @param recorder                recorder whose state this detector updates
     * @param noiseFrame              noise estimate frame
     * @param energyThMax             energy threshold
     */
    public VoiceActivityDetector(
            int sampleRate,
            int frameLength,
            int frameShift,
            int frameCenterShift,
            int buffSize,
            double specSmooth,
            double rollback,
            double highLobby,
            double alpha,
            double lowBand,
            double midBand,
            double highBand,
            double topBand,
            int fftSize,
            int smoothWidth,
            SpeechRecorder recorder,
            int noiseFrame,
            float energyThMax
    ) {
        this.sampleRate = sampleRate;
        this.frameLength = frameLength;
        this.frameShift = frameShift;
        // The input buffer holds one frame plus frameCenterShift samples; leftover samples from
        // the last call are carried over at its start.
        this.bufferSize = frameCenterShift + this.frameLength;
        this.bufferOffset = 0;
        this.dataEnd = 0;
        this.historySize = buffSize;
        this.frameIdx = 0;
        this.spectrumSmooth = specSmooth;
        this.beta = rollback;
        this.gama = highLobby;
        this.alpha = alpha;
        this.noiseFrames = noiseFrame;
        this.energyTh = energyThMax;

        this.inputBuffer = new short[this.bufferSize];
        this.outputBuffer = new short[this.bufferSize];
        this.outputLength = 0;

        this.historyBuffer = new short[this.historySize];
        this.historyFill = 0;

        //hamming window
        this.hammingWindow = new double[this.frameLength];
        for (int i = 0; i < this.frameLength; i++) {
            // Hamming window (coefficients 0.54 and 0.46) sampled at bin centres (2i+1)/2N.
            this.hammingWindow[i] =
                    0.54 - Math.cos((2 * i + 1) * 3.1415926 / this.frameLength) * 0.46;
        }

        //fft array
        this.fftSize = fftSize;
        this.halfFFTSize = this.fftSize / 2 + 1;
        // Band edges as FFT bins. For example, fftSize 512 at 16000 Hz gives 64, 128 and 192 for
        // 2, 4 and 6 kHz. The sampleRate is assumed nonzero.
        this.lowBand = this.fftSize * 2000 / sampleRate;
        this.midBand = this.fftSize * 4000 / sampleRate;
        this.highBand = this.fftSize * 6000 / sampleRate;
        this.lowBandTh = lowBand;
        this.midBandTh = midBand;
        this.highBandTh = highBand;
        this.topBandTh = topBand;

        this.bitReverseTable = new int[this.fftSize];
        this.sinTable = new double[this.fftSize / 2];
        this.cosTable = new double[this.fftSize / 2];
        this.windowedFrame = new double[this.fftSize];
        this.fftR = new double[this.fftSize];
        this.fftI = new double[this.fftSize];
        this.powerSpec = new double[this.halfFFTSize];
        this.spec = new double[this.halfFFTSize];
        this.smoothedSpec = new double[this.halfFFTSize];
        this.noiseSpec = new double[this.halfFFTSize];
        this.preSpec = new double[this.halfFFTSize];
        this.snrSpec = new double[this.halfFFTSize];
        for (int i = 0; i < this.halfFFTSize; i++) {
            snrSpec[i] = 1.0;
        }


        this.smoothWidth = smoothWidth;
        // Triangular smoothing kernel of 2w+1 taps, peaking at 1 in the centre. For w=2 it is 1/3,
        // 2/3, 1, 2/3, 1/3.
        this.smoothCoe = new double[smoothWidth * 2 + 1];
        double step = 1.0 / (this.smoothWidth + 1);
        for (int i = 0; i < this.smoothWidth; i++) {
            this.smoothCoe[i] =
                    this.smoothCoe[this.smoothWidth * 2 - i] =
                            (i + 1) * step;
        }

        this.smoothCoe[this.smoothWidth] = 1.;

        this.recorder = recorder;
        init();
    }

    private void init() {
        //call init to init other tables such as feature tables and twiddle tables
        int fftTmp = 1;
        //get the fft bit width(log2)
        this.log2FFTSize = 0;
        // Loops forever unless fftSize is a power of two, and the FFT relies on that too.
        while (fftTmp != this.fftSize) {
            fftTmp <<= 1;
            this.log2FFTSize++;
        }

        //calc the mirror index for fft
        //before fft calc, input index should be reserved corectly
        for (int i = 0; i < this.fftSize; i++) {
            this.bitReverseTable[i] = 0;
            int idxTmp = i;
            for (int j = 0; j < this.log2FFTSize; j++) {
                this.bitReverseTable[i] <<= 1;
                this.bitReverseTable[i] = this.bitReverseTable[i] | (idxTmp & 1);
                idxTmp >>= 1;
            }
        }

        //twiddle factors
        for (int i = 0; i < this.fftSize / 2; i++) {
            // The fixed constants approximate 2*pi; they are not the exact Math.PI value.
            this.sinTable[i] = Math.sin(i * 6.2831852 / this.fftSize);
            this.cosTable[i] = Math.cos(i * 6.2831852 / this.fftSize);
        }
    }

    /**
     * vad handler
     */
    private void vadNode(int cnt) {
        //init flags
        this.silenceCnt = 0;
        this.speechCnt = 0;
        double[] types = {0, 0, 0, 0};
        int idx = 0;

        //calc each frame
        while (idx + this.frameLength < this.dataEnd) {
            this.frameIdx++;
            //calc window
            double energy = 0;
            for (int i = 0; i < this.frameLength; i++) {
                this.windowedFrame[i] =
                        this.inputBuffer[idx + i] *
                                this.hammingWindow[i];
                energy += this.inputBuffer[idx + i] * this.inputBuffer[idx + i];
            }
            energy /= this.frameLength;
            // The tiny offset keeps log10 finite on an all-zero frame.
            energy += 2.2204e-16;
            double energyDb = Math.log10(energy) * 10;


            fft(this.windowedFrame, this.fftR, this.fftI);


            //calc power spectrum
            this.powerSpec[0] = 0;
            for (int i = 1; i < this.halfFFTSize; i++)
                this.powerSpec[i] =
                        (this.fftR[i] * this.fftR[i] + this.fftI[i] * this.fftI[i]);

            int w = this.smoothWidth;
            //calc smooth spectrum
            for (int i = 1; i < w; i++) {
                this.spec[i] = 0.0f;
                double coeSum = 0;
                for (int j = 0; j <= i + w; j++) {
                    this.spec[i] += this.powerSpec[j] *
                            this.smoothCoe[j - i + w];
                    coeSum += this.smoothCoe[j - i + w];
                }
                this.spec[i] /= coeSum;
            }

            for (int i = w; i < this.halfFFTSize - 1 - w; i++) {
                this.spec[i] = 0.0f;
                double coeSum = 0;
                for (int j = i - w; j <= i + w; j++) {
                    this.spec[i] += this.powerSpec[j] *
                            this.smoothCoe[j - i + w];
                    coeSum += this.smoothCoe[j - i + w];
                }
                this.spec[i] /= coeSum;
            }

            // Right edge bins use taps only up to the last bin. The last bin itself is never
            // smoothed.
            for (int i = this.halfFFTSize - 1 - w; i < this.halfFFTSize - 1; i++) {
                this.spec[i] = 0.0f;
                double coeSum = 0;
                for (int j = i - w; j < this.halfFFTSize; j++) {
                    this.spec[i] += this.powerSpec[j] *
                            this.smoothCoe[j - i + w];
                    coeSum += this.smoothCoe[j - i + w];
                }
                this.spec[i] /= coeSum;
            }

            // With flag 1, the first noiseFrames frames are averaged into the noise, smoothed and
            // previous spectra, and are not classified. This assumes those accumulators start at
            // zero and that noiseFrames is at least 1.
            if (cnt == 1) {
                if (this.frameIdx <= this.noiseFrames) {
                    //average the first frames as the initial noise estimate
                    for (int i = 0; i < this.halfFFTSize; i++) {
                        this.smoothedSpec[i] += this.spec[i] / this.noiseFrames;
                        this.noiseSpec[i] += this.spec[i] / this.noiseFrames;
                        this.preSpec[i] += this.spec[i] / this.noiseFrames;
                    }
                    idx += this.frameShift;
                    continue;

                }
            }
            for (int i = 0; i < this.halfFFTSize; i++) {
                this.smoothedSpec[i] = this.smoothedSpec[i] * this.spectrumSmooth
                        + (1 - this.spectrumSmooth) * this.spec[i];
            }
            updateNoise(this.smoothedSpec);
            updateSNR();
            //Detect end point
            //judge each smooth spectrum
            for (int i = 0; i < 4; i++) types[i] = 0.;

            for (int i = 1; i < this.lowBand; i++) {
                if (this.snrSpec[i] >= this.lowBandTh) types[0]++;
            }
            for (int i = this.lowBand; i < this.midBand; i++) {
                if (this.snrSpec[i] >= this.midBandTh) types[1]++;
            }
            for (int i = this.midBand; i < this.highBand; i++) {
                if (this.snrSpec[i] >= this.highBandTh) types[2]++;
            }
            for (int i = this.highBand; i <= this.halfFFTSize - 2; i++) {
                if (this.snrSpec[i] >= this.topBandTh) types[3]++;
            }
            int highBandActive = 0;
            // If at least half of the bins above 4 kHz exceed their threshold, the frame counts as
            // speech-like even when no single band passes.
            if (((types[2] + types[3]) / (this.halfFFTSize - 1 - this.midBand)) >= 0.5)
                highBandActive = 1;

            // Turns hit counts into fractions of each band's width; a band counts as active at
            // 30%. lowBand must exceed 1 to avoid division by zero.
            types[0] /= (this.lowBand - 1);
            types[1] /= (this.midBand - this.lowBand);
            types[2] /= (this.highBand - this.midBand);
            types[3] /= (this.halfFFTSize - 1 - this.highBand);
            int sum = 0;
            for (int i = 0; i < 4; i++)
                if (types[i] >= 0.30) sum++;
            // Frames below the energy threshold in dB are silence whatever their SNR.
            if (energyDb < this.energyTh)
                this.silenceCnt++;
            else if (sum >= 1 || highBandActive == 1)
                this.speechCnt++;
            else
                silenceCnt++;

            System.arraycopy( this.smoothedSpec, 0, this.preSpec, 0, this.halfFFTSize );
            idx += this.frameShift;
        }

        // Number of unconsumed tail samples, to be moved to the front of the input buffer.
        this.bufferOffset = this.dataEnd - idx;
    }

    /**
     * fft internal,for we need to rewrite this with re,im array
     *
     * @param input real input samples
     * @param outR  real part of the result
     * @param outI  imaginary part of the result
     */
    private void fft(double input[], double [] outR,double[] outI) {
        for (int i = 0; i < this.fftSize; i++) {
            // Writes the input in bit-reversed order so the in-place butterflies below produce
            // output in natural order. Only fftSize entries are read, so the samples past
            // frameLength keep whatever they held before, zero when first allocated.
            outR[this.bitReverseTable[i]] = input[i];
            outI[this.bitReverseTable[i]] = 0.0f;
        }

        int step = 1;
        //fft search step
        int fftStep = this.fftSize / 2;
        for (int level = 1; level <= this.log2FFTSize; level++) {
            int fftIdx = 0;
            int pairIdx = step;
            for (int row = 0; row < fftStep; row++) {
                for (int col = 0; col < step; col++) {
                    // Butterfly with twiddle exp(-j*2*pi*k/N) at index col*fftStep; the stride
                    // halves at each level as the spans double.
                    double real = outR[pairIdx] * this.cosTable[col * fftStep] +
                            outI[pairIdx] * this.sinTable[col * fftStep];
                    double img = outI[pairIdx] * this.cosTable[col * fftStep] -
                            outR[pairIdx] * this.sinTable[col * fftStep];
                    outR[pairIdx] = outR[fftIdx] - real;
                    outI[pairIdx] = outI[fftIdx] - img;
                    outR[fftIdx] += real;
                    outI[fftIdx] += img;
                    fftIdx++;
                    pairIdx++;
                }
                fftIdx = pairIdx;
                pairIdx += step;
            }
            //calc with proper step
            fftStep /= 2;
            step <<= 1;
        }
    }

    private void shiftHistory() {
        // The history buffer keeps only the newest historySize samples. When full, the oldest
        // overflow samples are dropped and the new output fills the end. outputLength must not
        // exceed historySize.
        if ((this.historyFill + this.outputLength) > this.historySize) {
            // clear old data
            int overflow = this.historyFill + this.outputLength - this.historySize;
            short[] temp = new short[this.historyFill - overflow];

            System.arraycopy(this.historyBuffer, overflow, temp, 0, this.historyFill - overflow);
            System.arraycopy(temp, 0, this.historyBuffer, 0, this.historyFill - overflow);
            System.arraycopy(this.outputBuffer, 0, this.historyBuffer, this.historySize - this.outputLength, this.outputLength);
            this.historyFill = this.historySize;
        } else {
            // if space available
            // append audio
            System.arraycopy(this.outputBuffer, 0, this.historyBuffer, this.historyFill, this.outputLength);
            this.historyFill += this.outputLength;
        }
    }

    /**
     * @param audio    input samples
     * @param dataSize number of input samples
     * @param flag     an int,which stands for whether noise estimate or not
     */
    public void processInput(short[] audio, int dataSize, int flag) {
        if (audio == null)
            return;
        if (dataSize <= 0) return;
        // append input frame
        if ((this.dataEnd = this.bufferOffset + dataSize) > this.bufferSize) return;
        System.arraycopy(audio, 0, this.inputBuffer, this.bufferOffset, dataSize);
        this.speechCnt = 0;
        this.silenceCnt = 0;
        vadNode(flag);
        // While not active, the previous call's output goes into history, before outputBuffer is
        // overwritten below.
        if (!this.recorder.state.active) {
            shiftHistory();
        }

        // write substituted frame to output
        System.arraycopy(this.inputBuffer, 0, this.outputBuffer, 0, this.dataEnd - this.bufferOffset);
        this.outputLength = this.dataEnd - this.bufferOffset;

        // shift buffer
        System.arraycopy(this.inputBuffer, this.dataEnd - this.bufferOffset, this.inputBuffer, 0, this.bufferOffset);
        boolean goSpeech = (this.speechCnt > 0);

        // When the detector leaves speech, confidence is reset to this call's frame count x 0.01;
        // during ongoing silence it adds up instead.
        if (this.recorder.state.finished && !goSpeech) {
            this.recorder.state.confidence = (this.speechCnt + this.silenceCnt) * 0.01;
        } else if (!this.recorder.state.finished && !goSpeech) {

            this.recorder.state.confidence += (this.speechCnt + this.silenceCnt) * 0.01;
        }

        this.recorder.state.finished = goSpeech;
        // speech detected while not yet active
        if (this.recorder.state.finished && !this.recorder.state.active) {
            this.recorder.state.needsTail = true;
            this.recorder.state.active = true;
        }
        // if tail-update available
        else if (this.recorder.state.finished && this.recorder.state.active) {
            this.recorder.state.needsTail = false;
        }

    }

    /**
     * copy the last processed frame into target
     *
     * @param target destination array
     * @param gap    offset in target
     * @return number of samples copied
     */
    public int readOutput(short[] target, int gap) {
        // The caller must make sure target has room for outputLength samples starting at gap.
        if (!(target == null || this.outputLength <= 0)) {
            System.arraycopy(this.outputBuffer, 0, target, gap, this.outputLength);
            return this.outputLength;
        }
        return 0;
    }

    public int readHistory(short[] target, int gap) {
        if (!(target == null || this.historyFill <= 0)) {
            System.arraycopy(this.historyBuffer, 0, target, gap, this.historyFill);
            return this.historyFill;
        }
        return 0;
    }

    private void updateNoise(double[] spec) {
        double oldEstimate;
        for (int i = 0; i < this.halfFFTSize; i++) {
            oldEstimate = this.noiseSpec[i];
            // Rising bins move slowly toward (spec - gama*previous)/(1-gama) with weight beta.
            // Falling bins take the new value at once, so the estimate follows minima.
            if (oldEstimate < spec[i]) {
                oldEstimate =
                        oldEstimate * this.beta +
                                (1 - this.beta) *
                                        (spec[i] - this.preSpec[i] * this.gama) /
                                        (1 - this.gama);
            } else
                oldEstimate = spec[i];

            this.noiseSpec[i] = oldEstimate;
        }
    }

    private void updateSNR() {
        for (int i = 0; i < this.halfFFTSize; i++) {
            // SNR smoothed over time with alpha. The epsilon guards against a zero noise bin.
            snrSpec[i] = snrSpec[i] * this.alpha +
                    (1 - this.alpha) *
                            (this.smoothedSpec[i] / (this.noiseSpec[i] + 2.2204e-16));
        }
    }
}
