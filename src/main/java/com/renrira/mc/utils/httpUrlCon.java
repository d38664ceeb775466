/*
 * Sends form-encoded POST requests to the pet service and copies the parsed JSON replies into
 * static fields of Pets, which holds both the inputs and the results. Every method follows the
 * same path: open a connection, write a body built from Pets fields, read the whole reply into one
 * string, parse it as a JSONObject and set one field. The phone method stores the code that the
 * check method later posts back, so it has to run first. Any exception is caught and printed, so a
 * failed call sets no result flag and returns normally.
 */
package com.renrira.mc.utils;

import com.renrira.mc.base.Pets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so all shared state lives in Pets and any instance behaves the same.
 */
public class httpUrlCon {

    // 和底层交互手机验证
    public void testHttpUrlConPhone() {
        try {
            URL url = new URL("http://pets.example/phone.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);// 启用输出流
            conn.setDoInput(true);// 启用输入流
            String s = "phonenum=" + Pets.pPhoneNum;
            OutputStream outputStream = conn.getOutputStream();
            // getBytes uses the platform default charset, so the body bytes depend on the JVM's
            // settings.
            byte[] data = s.getBytes();
            outputStream.write(data);

            // Asking for the input stream sends the request; an HTTP error status makes it throw
            // IOException, which lands in the catch below.
            InputStream input = conn.getInputStream();
            // 解析结果
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            StringBuilder inputsb = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so a reply spread over several lines is joined into
            // one string, which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                inputsb.append(line);
            }
            // 得到响应结果
            String ss = inputsb.toString();

            JSONObject jo = new JSONObject(ss);
            // getString throws if the key is missing or not convertible to a string, and then
            // pYanZheng keeps its earlier value.
            String Yanzheng = jo.getString("msg");

            Pets.pYanZheng = Yanzheng;
            System.out.println("获取验证码成功");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查验证码
    public void testHttpUrlConCheckMsg() {
        try {
            URL url = new URL("http://pets.example/checkmsg.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);// 启用输出流
            conn.setDoInput(true);// 启用输入流

            // Posts back the code stored by testHttpUrlConPhone, together with the same phone
            // number.
            String s = "phonenum=" + Pets.pPhoneNum+"&msg=" + Pets.pYanZheng;
            OutputStream outputStream = conn.getOutputStream();
            byte[] data = s.getBytes();
            outputStream.write(data);

            InputStream input = conn.getInputStream();
            // 解析结果
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            StringBuilder inputsb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                inputsb.append(line);
            }
            // 得到响应结果
            String ss = inputsb.toString();

            JSONObject jo = new JSONObject(ss);
            String secondYanZheng = jo.getString("state");
            System.out.println("222222"+secondYanZheng);

            //第二次验证成功
            if (secondYanZheng.equals("success")) {
                System.out.println("-----second---------success---------");
                Pets.pYanZhengSecondYes = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void testHttpUrlConLookOrder() {
        try {
            URL url = new URL("http://pets.example/petsorder.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);// 启用输出流
            conn.setDoInput(true);// 启用输入流
            // pPage is passed through as-is to pick which page of orders the server returns.
            String s = "phonenum=" + Pets.pPhoneNum+"&page=" + Pets.pPage;
            OutputStream outputStream = conn.getOutputStream();
            byte[] data = s.getBytes();
            outputStream.write(data);

            InputStream input = conn.getInputStream();
            // 解析结果
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            StringBuilder inputsb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                inputsb.append(line);
            }
            // 得到响应结果
            String ss = inputsb.toString();

            JSONObject jsonObject = new JSONObject(ss);
            String msg = jsonObject.getString("msg");
            // The "msg" value is itself JSON array text, so it is parsed a second time; a
            // non-array value throws and the loop never runs.
            JSONArray jsonArray = new JSONArray(msg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 =  jsonArray.getJSONObject(i);

                // Each order is stored as its JSON text and appended without clearing the list, so
                // orders from several calls or pages accumulate.
                Pets.pOrderList.add(jsonObject2.toString());
                System.out.println("第"+i+"条："+Pets.pOrderList.get(i));
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void testHttpUrlConDangMianOrder() {
        try {
            URL url = new URL("http://pets.example/addcashorder.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);// 启用输出流
            conn.setDoInput(true);// 启用输入流
            // 姓名和地址是自由文本，需编码以免破坏表单参数
            String s = "weight=" + Pets.pWeight+"&price=" + Pets.pPrice +
                    "&time=" + Pets.pTime +"&name=" + URLEncoder.encode(String.valueOf(Pets.pPeople), "UTF-8")
                    +"&phonenum=" + Pets.pPhoneNum
                    +"&address=" + URLEncoder.encode(String.valueOf(Pets.pAddress), "UTF-8");
            OutputStream outputStream = conn.getOutputStream();
            byte[] data = s.getBytes();
            outputStream.write(data);

            InputStream input = conn.getInputStream();
            // 解析结果
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            StringBuilder inputsb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                inputsb.append(line);
            }
            // 得到响应结果
            String ss = inputsb.toString();

            JSONObject jo = new JSONObject(ss);
            String dangMianSuccess = jo.getString("state");

            //当面订单成功
            if (dangMianSuccess.equals("success")) {
                System.out.println("-----当面订单---------success---------");
                Pets.pDangMianOrderSuccess = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 和底层交互获得银联
    public void testHttpUrlConTakeYinLian() {
        try {
            URL url = new URL("http://pets.example/paylist.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);// 启用输出流
            conn.setDoInput(true);// 启用输入流
            StringBuilder params = new StringBuilder();
            // The body is empty, so the request is a POST with no parameters.
            params.append("");

            OutputStream outputStream = conn.getOutputStream();
            byte[] data = params.toString().getBytes();
            outputStream.write(data);

            InputStream input = conn.getInputStream();
            // 解析结果
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            StringBuilder inputsb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                inputsb.append(line);
            }
            // 得到响应结果
            String ss = inputsb.toString();

            JSONObject jo = new JSONObject(ss);
            // A state of "1" sets the flag to true and any other value sets it to false; a missing
            // key throws first and leaves the flag unchanged.
            if (jo.getString("state").equals("1")) {
                Pets.isFlagYinLian = true;
            }
            else {
                Pets.isFlagYinLian = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
