/*
 * Wraps the three API calls as LiveData for the UI. Each method builds a fresh MutableLiveData and
 * starts the request on an IO thread, with results delivered on the main thread. It then returns
 * the LiveData at once. A code-0 response later posts its data. Any other code, or a transport
 * error, only shows a toast with the message and leaves the LiveData without a value. Each call
 * sends a new request and returns a separate LiveData.
 */
package com.elvitia.machine.net;

import android.app.Application;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elvitia.machine.bean.ReqLogin;
import com.elvitia.machine.bean.RespDeviceConfig;
import com.elvitia.machine.bean.RespDeviceVerify;
import com.elvitia.machine.bean.RespLogin;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NetViewModel extends AndroidViewModel {

    public NetViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public MutableLiveData<RespLogin> login(ReqLogin reqLogin){
        // The caller must observe this object, because it is filled only after the request
        // completes and never on failure.
        MutableLiveData<RespLogin> liveData = new MutableLiveData<>();
        // The form body is built from the three fields of reqLogin, with school_code sent as an
        // int.
        RetrofitManager.getInstance().getApiService().login(reqLogin.getSchool_code(),reqLogin.getMac(), reqLogin.getPasswd())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new APIResponse<RespLogin>() {
                    @Override
                    public void success(RespLogin data) {
                        // postValue is used even though this callback already runs on the main
                        // thread, so observers see the value on a later main-loop pass.
                        liveData.postValue(data);
                    }

                    @Override
                    public void failure(String msg) {
                        // The application context keeps the toast independent of any activity that
                        // may have finished while the request ran.
                        Toast.makeText(getApplication(),msg,Toast.LENGTH_SHORT).show();
                    }
                });

        return liveData;
    }
    /**
     * Differs from login only in sending the token as a mactoken header and in its response type.
     */
    public MutableLiveData<RespDeviceVerify> verify(String mactoken){
        MutableLiveData<RespDeviceVerify> liveData = new MutableLiveData<>();
        RetrofitManager.getInstance().getApiService().verify(mactoken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new APIResponse<RespDeviceVerify>() {
                    @Override
                    public void success(RespDeviceVerify data) {
                        liveData.postValue(data);
                    }

                    @Override
                    public void failure(String msg) {
                        Toast.makeText(getApplication(),msg,Toast.LENGTH_SHORT).show();
                    }
                });

        return liveData;
    }
    public MutableLiveData<RespDeviceConfig> config(String mactoken){
        MutableLiveData<RespDeviceConfig> liveData = new MutableLiveData<>();
        RetrofitManager.getInstance().getApiService().config(mactoken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new APIResponse<RespDeviceConfig>() {
                    @Override
                    public void success(RespDeviceConfig data) {
                        liveData.postValue(data);
                    }

                    @Override
                    public void failure(String msg) {
                        Toast.makeText(getApplication(),msg,Toast.LENGTH_SHORT).show();
                    }
                });

        return liveData;
    }
}
