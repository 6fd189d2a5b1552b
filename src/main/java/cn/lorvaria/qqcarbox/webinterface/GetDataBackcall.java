package cn.lorvaria.qqcarbox.webinterface;

public interface GetDataBackcall {
    void backcall(Object option);

    void errorBackcall(Object option);
}
