/*
 * Two static numeric helpers for frequency readings. f_cal_result sorts three values and averages
 * the pair that lies closest together, discarding the outlier. f_search_wave_frequency takes a
 * magnitude list, removes a quarter of its maximum from index 25 onward, follows rising peaks in
 * 10-point windows and converts the last peak's index into a frequency.
 */
package com.ixtelix.melony.Utils;

import java.util.List;

public class Func {
    public static int f_cal_result(int data1, int data2, int data3) {
        int temp;
        int i, j;
        int[] data = {data1,data2,data3};
        // A small selection sort that leaves data in ascending order.
        for(i=0;i<2;i++) {
            for(j=i;j<3;j++) {
                if(data[i]>data[j]) {
                    temp = data[i];
                    data[i] = data[j];
                    data[j] = temp;
                }
            }
        }
        // Example: 100, 130, 108 sorts to 100, 108, 130; the gaps are 8 and 22, so the result is
        // (100+108)/2 = 104. Equal gaps pick the upper pair, and the division truncates.
        if(data[1]-data[0]<data[2]-data[1]) {
            return (data[1]+data[0])/2;
        }else{
            return (data[2]+data[1])/2;
        }

    }

    /**
     * Indices below 25 are skipped both for the noise maximum and as a start point, so a list of
     * 25 or fewer items finds no peak and gives the frequency of index 25.
     */
    public static int f_search_wave_frequency(List<Integer> _data) {
        int i,j = 25,k = 25;//j是当前峰值的位置
        long noise_max=0;//从第25位起取最大值
        for(i=25;i<_data.size();i++){
            if(_data.get(i)>noise_max){
                noise_max=_data.get(i);
            }
        }//每个值减去最大值的25%，之后放入int数组，被搜索

        int[] _data_execute = new int[_data.size()];
        for(i=0;i<_data_execute.length;i++) {
            // Only points above 25% of the maximum stay positive, so only those can start a peak
            // search.
            _data_execute[i] = (int)(_data.get(i)-noise_max*0.25F);
        }

        i=25;

        //跟踪波形：在每个大于0的点之后的10位中找最大值，
        //若比当前峰值大则把峰值移到该处继续，否则结束检测

        int _tt_max=0;//这10个数的最大值存放
        int _tt_position=0;//最大值所在的位置
        // Stopping 10 before the end keeps the window inside the array; the check inside the
        // window guards it as well.
        while(i<_data.size()-10){
            if(_data_execute[i]>0){

                _tt_max=0;

                for(k=0;k<10;k++) { // 后10位检测
                    if(i+k<_data.size()) {
                        if (_data_execute[i + k] > _tt_max) {
                            _tt_max = _data_execute[i + k];
                            _tt_position=k;
                        }
                    }
                }

                // The window maximum is compared with the value at the current peak j, which
                // starts at index 25; the first window that does not exceed it ends the search.
                if(_tt_max>_data_execute[j]){
                    i+=_tt_position;//i挪到这个最大值上，j也定在这里
                    j=i;
                }else{
                    break;
                }
            }
            i++;
        }
        // Index j maps linearly to j*2000/size; for example, with 512 points a peak at index 64
        // gives 64*4000/1024 = 250.
        return j*4000/(_data.size()*2);
    }
}
