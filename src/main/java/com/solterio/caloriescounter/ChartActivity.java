/*
 * Shows a list of three chart choices and, on a tap, starts a background task that fetches JSON
 * history for the current user from the calories web service. The user ID comes from default
 * shared preferences. Each task works in three steps: it builds the chart renderer on the UI
 * thread in onPreExecute, downloads the text in doInBackground, then in onPostExecute parses it
 * into the activity's point lists, builds a dataset and launches an AChartEngine chart intent.
 * Both tasks share one progress dialog field. The isCalories and isNutrition flags, set by the
 * click handler before getCaloriesGraph runs, choose between the calorie and the nutrition bar
 * chart.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import models.CaloryGraphItem;
import models.WeightGraphItem;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends Activity
{
  /**
   * Chart titles in click order: 0 weight, 1 calories, 2 nutrition. The tasks read indices 0, 1
   * and 2 as chart titles, so reordering this array changes both the list and the titles.
   */
  private String[] mMenuText;
  /**
   * Paired by index with mMenuText; getListValues loops over mMenuText's length, so this array
   * must be at least as long.
   */
  private String[] mMenuSummary;
  /**
   * Shared by both tasks: each onPreExecute dismisses a dialog still showing before it shows a new
   * one, so a second tap during loading leaves one dialog on screen.
   */
  private ProgressDialog progressDialog;
  Activity thisActivity;
  private SharedPreferences pref;
  /**
   * Replaced with a fresh list on each parsed weight response and read by getWeightDataset.
   */
  ArrayList<WeightGraphItem> weightGraphPoints;
  /**
   * Replaced on each parsed calories response and read by both the calories and the nutrition
   * dataset builders.
   */
  ArrayList<CaloryGraphItem> caloriesGraphPoints;
  /**
   * Both flags are read in getCaloriesGraph's onPreExecute to pick the renderer and again in
   * onPostExecute to pick the dataset. Changing them between those points would pair a two-series
   * renderer with a three-series dataset or the reverse.
   */
  boolean isNutrition = false;
  boolean isCalories = false;
  /**
   * Number of time series built by getWeightDataset; at 1 it matches the single series renderer in
   * getWeightRenderer.
   */
  private static final int SERIES_NR = 1;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    thisActivity = this;
    // Must come before setContentView, because Android rejects window feature requests once
    // content has been set.
    this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // hide title bar
    setContentView(R.layout.activity_chart);
    pref = PreferenceManager.getDefaultSharedPreferences(ChartActivity.this);
    TextView iv = (TextView) findViewById(R.id.titleimage);
    iv.setText(getResources().getString(R.string.SummaryGraphs));
    Button savebut = (Button) findViewById(R.id.savebutton);
    savebut.setVisibility(View.GONE);
    ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
    btnSlider.setOnClickListener(new ImageView.OnClickListener()
    {
      public void onClick(View arg0)
      {
        // Converts 40 dp to pixels for the current display density; at density 2.0 this gives 80
        // px. The int cast truncates any fraction.
        int width = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics());
        SlideoutActivity.prepare(ChartActivity.this, R.id.tabBar, width);
        startActivity(new Intent(ChartActivity.this, MenuActivity.class));
        // Passing 0 and 0 turns off the default transition animation, so only the slide-out effect
        // prepared above is seen.
        overridePendingTransition(0, 0);
      }
    });
    mMenuText = new String[] { getResources().getString(R.string.WeightChart),
        getResources().getString(R.string.CaloryChart),
        getResources().getString(R.string.NutritionChart) };
    mMenuSummary = new String[] {
        getResources().getString(R.string.WeightChartDesc),
        getResources().getString(R.string.CaloryChartDesc),
        getResources().getString(R.string.NutritionChartDesc) };
    ListView listview = (ListView) findViewById(R.id.chartsList);
    listview.setAdapter(new SimpleAdapter(this, getListValues(),
        android.R.layout.simple_list_item_2,
        new String[] { "name", "desc" }, new int[] {
            android.R.id.text1, android.R.id.text2 }));
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id)
      {
        // Positions follow mMenuText order. Case 0 leaves the flags untouched because the weight
        // task never reads them.
        switch (position)
        {
        case 0:
          new getWeightGraph().execute();
          break;
        case 1:
          isCalories = true;
          isNutrition = false;
          new getCaloriesGraph().execute();
          break;
        case 2:
          isCalories = false;
          isNutrition = true;
          new getCaloriesGraph().execute();
          break;

        default:
          break;
        }
      }
    });
  }

  /**
   * Builds one map per chart entry. The "name" and "desc" keys must match the from array given to
   * the SimpleAdapter, which maps them onto text1 and text2.
   */
  private List<Map<String, String>> getListValues()
  {
    List<Map<String, String>> values = new ArrayList<Map<String, String>>();
    int length = mMenuText.length;
    for (int i = 0; i < length; i++)
    {
      Map<String, String> v = new HashMap<String, String>();
      v.put("name", mMenuText[i]);
      v.put("desc", mMenuSummary[i]);
      values.add(v);
    }
    return values;
  }

  /**
   * Makes one time series with one point per parsed weight, using the date as x and the weight as
   * y. It requires weightGraphPoints to be set first, which onPostExecute does before calling it.
   */
  private XYMultipleSeriesDataset getWeightDataset()
  {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    for (int i = 0; i < SERIES_NR; i++)
    {
      TimeSeries series = new TimeSeries(
          getResources().getString(R.string.WeightChartMarker));
      for (int k = 0; k < weightGraphPoints.size(); k++)
      {

        series.add(weightGraphPoints.get(k).getDate(), weightGraphPoints.get(k)
            .getUserWeight());
      }
      dataset.addSeries(series);
    }
    return dataset;
  }

  /**
   * Builds two series over the same points: eaten calories first, then burned.
   * CategorySeries.toXYSeries places values by list position from 1 upward, so the month number
   * serves only as a category label. The series order matches the green then blue renderers.
   */
  private XYMultipleSeriesDataset getCaloriesDataset()
  {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    CategorySeries series = new CategorySeries(getResources().getString(
        R.string.ConsumedCal));
    for (int k = 0; k < caloriesGraphPoints.size(); k++)
    {
      series.add("" + caloriesGraphPoints.get(k).getMonth(), caloriesGraphPoints
          .get(k).getCaloriesEaten());
    }
    dataset.addSeries(series.toXYSeries());
    series = new CategorySeries(getResources().getString(R.string.BurnedCal));
    for (int k = 0; k < caloriesGraphPoints.size(); k++)
    {
      series.add("" + caloriesGraphPoints.get(k).getMonth(), caloriesGraphPoints
          .get(k).getCaloriesBurned());
    }
    dataset.addSeries(series.toXYSeries());
    return dataset;
  }

  /**
   * Builds three series in the order fats, proteins, carbohydrates, matching the green, blue and
   * yellow renderers of getNutritionsRenderer.
   */
  private XYMultipleSeriesDataset getNutritionsDataset()
  {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    CategorySeries series = new CategorySeries(getResources().getString(
        R.string.ConsumedFats));
    for (int k = 0; k < caloriesGraphPoints.size(); k++)
    {
      series.add("" + caloriesGraphPoints.get(k).getMonth(), caloriesGraphPoints
          .get(k).getFats());
    }
    dataset.addSeries(series.toXYSeries());
    series = new CategorySeries(getResources().getString(R.string.ConsumedProteins));
    for (int k = 0; k < caloriesGraphPoints.size(); k++)
    {
      series.add("" + caloriesGraphPoints.get(k).getMonth(), caloriesGraphPoints
          .get(k).getProteins());
    }
    dataset.addSeries(series.toXYSeries());
    series = new CategorySeries(getResources().getString(
        R.string.ConsumedCarbs));
    for (int k = 0; k < caloriesGraphPoints.size(); k++)
    {
      series.add("" + caloriesGraphPoints.get(k).getMonth(), caloriesGraphPoints
          .get(k).getCarbohydrates());
    }
    dataset.addSeries(series.toXYSeries());

    return dataset;
  }

  /**
   * Adds one series renderer for the single weight series; the line is filled below in white and
   * drawn with filled green circle points.
   */
  private XYMultipleSeriesRenderer getWeightRenderer()
  {
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setPointSize(5f);
    XYSeriesRenderer r = new XYSeriesRenderer();
    r.setColor(Color.GREEN);
    r.setPointStyle(PointStyle.CIRCLE);
    r.setFillBelowLine(true);
    r.setFillBelowLineColor(Color.WHITE);
    r.setFillPoints(true);
    renderer.addSeriesRenderer(r);
    renderer.setAxesColor(Color.BLUE);
    return renderer;
  }

  /**
   * Renderers apply to series by index: green for eaten and blue for burned. Adding a series to
   * getCaloriesDataset needs a matching renderer here.
   */
  public XYMultipleSeriesRenderer getCaloriesRenderer()
  {
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    SimpleSeriesRenderer r = new SimpleSeriesRenderer();
    r.setColor(Color.GREEN);
    renderer.addSeriesRenderer(r);
    r = new SimpleSeriesRenderer();
    r.setColor(Color.BLUE);
    renderer.addSeriesRenderer(r);
    return renderer;
  }

  /**
   * Three renderers for the three nutrition series, in the dataset's order.
   */
  public XYMultipleSeriesRenderer getNutritionsRenderer()
  {
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    SimpleSeriesRenderer r = new SimpleSeriesRenderer();
    r.setColor(Color.GREEN);
    renderer.addSeriesRenderer(r);
    r = new SimpleSeriesRenderer();
    r.setColor(Color.BLUE);
    renderer.addSeriesRenderer(r);
    r = new SimpleSeriesRenderer();
    r.setColor(Color.YELLOW);
    renderer.addSeriesRenderer(r);
    return renderer;
  }

  private void setChartSettings(XYMultipleSeriesRenderer renderer, String title)
  {
    renderer.setChartTitle(title);
    renderer.setLabelsColor(Color.GREEN);
    renderer.setAxisTitleTextSize(20);
    renderer.setChartTitleTextSize(30);
    renderer.setLabelsTextSize(15);
    renderer.setLegendTextSize(20);
    // AChartEngine reads the margins as top, left, bottom, right, so the top margin is 40 px.
    renderer.setMargins(new int[] { 40, 30, 15, 20 });
    renderer.setZoomButtonsVisible(true);
  }

  /**
   * Fetches the weight history and opens a time chart of weight over date.
   */
  private class getWeightGraph extends AsyncTask<Void, Void, Void>
  {
    XYMultipleSeriesRenderer renderer;
    String weightsResult = "";

    /**
     * Joins the body lines with no separators and returns an empty string when the status is not
     * 200 or the request throws. onPostExecute treats that empty string as a network error. A new
     * client is made per call, and its connection manager is shut down afterwards.
     */
    public String graphOperations(String query)
    {
      StringBuilder builder = new StringBuilder();
      HttpClient client = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet(query);
      try
      {
        HttpResponse response = client.execute(httpGet);
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == 200)
        {
          HttpEntity entity = response.getEntity();
          InputStream content = entity.getContent();

          BufferedReader reader = new BufferedReader(new InputStreamReader(
              content));
          String line;

          while ((line = reader.readLine()) != null)
          {
            builder.append(line);
          }
          reader.close();
        }
      } catch (ClientProtocolException e)
      {
        e.printStackTrace();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
      client.getConnectionManager().shutdown();
      return builder.toString();
    }

    @Override
    protected void onPreExecute()
    {
      if (progressDialog != null)
      {
        if (progressDialog.isShowing())
        {
          progressDialog.dismiss();
        }
      }
      progressDialog = ProgressDialog.show(ChartActivity.this, "",
          getResources().getString(R.string.Loading));
      // The renderer is built before the download and kept in a field so onPostExecute can pass it
      // to the chart intent.
      renderer = getWeightRenderer();
      setChartSettings(renderer, mMenuText[0]);
      super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result)
    {

      // An empty result covers a non-200 status, a request exception and an empty body alike.
      if (weightsResult.equals(""))
      {

        Toast.makeText(ChartActivity.this,
            getResources().getString(R.string.networkerror),
            Toast.LENGTH_SHORT).show();
      } else
      {
        try
        {
          weightGraphPoints = new ArrayList<WeightGraphItem>();
          // The response must be a JSON array of objects. A missing or mistyped field throws
          // JSONException, which aborts the whole chart.
          JSONArray weightsArr = new JSONArray(weightsResult);
          for (int i = 0; i < weightsArr.length(); i++)
          {

            JSONObject jObject = weightsArr.getJSONObject(i);
            WeightGraphItem weightPoint = new WeightGraphItem();
            weightPoint.setID(jObject.getString("ID"));
            weightPoint.setUserID(jObject.getString("UserID"));
            weightPoint.setUserWeight(jObject.getDouble("UserWeight"));
            String dateText = jObject.getString("Date");
            try
            {
              // Expects day, month and four-digit year, a comma, a 12-hour time and an AM/PM
              // marker. The English locale lets the marker parse on devices with other locales. On
              // a parse failure the point is still added, without a date having been set.
              Date date =
                  new SimpleDateFormat("ddMMyyyy,hh:mm:ss aa",
                      Locale.ENGLISH).parse(dateText);
              weightPoint.setDate(date);
            } catch (Exception e)
            {
              e.printStackTrace();
            }
            weightGraphPoints.add(weightPoint);
          }
          Intent intent =
              ChartFactory.getTimeChartIntent(thisActivity,
                  getWeightDataset(), renderer, null);

          ChartActivity.this.startActivity(intent);
        } catch (JSONException e)
        {
          e.printStackTrace();
          Toast.makeText(ChartActivity.this,
              getResources().getString(R.string.networkerror),
              Toast.LENGTH_SHORT).show();
        }
      }
      // Runs after both branches; progressDialog is non-null here because onPreExecute always
      // assigns it.
      if (progressDialog.isShowing())
      {
        progressDialog.dismiss();
      }
      super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
      // Runs off the UI thread. The user ID defaults to 0 when none is stored. AsyncTask makes
      // this field write visible to onPostExecute.
      weightsResult =
          graphOperations("http://" + Common.ServerIP
              + "/CaloriesCounterService.svc/sCaloriesCounter/WeightsHistory?UserID="
              + pref.getInt("ID", 0));
      Log.d("weights", "" + weightsResult);
      return null;
    }
  }

  /**
   * Fetches monthly eaten, burned and nutrient totals and opens either the calories or the
   * nutrition bar chart, as the flags choose.
   */
  private class getCaloriesGraph extends AsyncTask<Void, Void, Void>
  {
    XYMultipleSeriesRenderer renderer;
    String caloriesResult = "";

    /**
     * Same behaviour as the weight task's graphOperations: an empty string on a non-200 status or
     * an exception.
     */
    public String graphOperations(String query)
    {
      StringBuilder builder = new StringBuilder();
      HttpClient client = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet(query);
      try
      {
        HttpResponse response = client.execute(httpGet);
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == 200)
        {
          HttpEntity entity = response.getEntity();
          InputStream content = entity.getContent();

          BufferedReader reader = new BufferedReader(new InputStreamReader(
              content));
          String line;

          while ((line = reader.readLine()) != null)
          {
            builder.append(line);
          }
          reader.close();
        }
      } catch (ClientProtocolException e)
      {
        e.printStackTrace();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
      client.getConnectionManager().shutdown();
      return builder.toString();
    }

    @Override
    protected void onPreExecute()
    {
      if (progressDialog != null)
      {
        if (progressDialog.isShowing())
        {
          progressDialog.dismiss();
        }
      }
      progressDialog = ProgressDialog.show(ChartActivity.this, "",
          getResources().getString(R.string.Loading));
      // If isNutrition is true and isCalories is false, the else-if runs; every other combination
      // takes this branch. The renderer is therefore always assigned.
      if (!isNutrition || isCalories)
      {
        renderer = getCaloriesRenderer();
        setChartSettings(renderer, mMenuText[1]);
      } else if (isNutrition && !isCalories)
      {
        renderer = getNutritionsRenderer();
        setChartSettings(renderer, mMenuText[2]);
      }
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result)
    {

      if (caloriesResult.equals(""))
      {

        Toast.makeText(ChartActivity.this,
            getResources().getString(R.string.networkerror),
            Toast.LENGTH_SHORT).show();
      } else
      {
        try
        {
          caloriesGraphPoints = new ArrayList<CaloryGraphItem>();
          JSONArray caloriesArr = new JSONArray(caloriesResult);
          for (int i = 0; i < caloriesArr.length(); i++)
          {
            // An element that is not an object is skipped. A missing field in an object still
            // throws JSONException and aborts the chart.
            JSONObject jObject;
            try
            {
              jObject = caloriesArr.getJSONObject(i);
            } catch (Exception e)
            {
              continue;
            }

            CaloryGraphItem caloriesPoint = new CaloryGraphItem();
            // Month must be an integer in the JSON; it becomes only the bar label.
            caloriesPoint.setMonth(jObject.getInt("Month"));
            caloriesPoint.setCaloriesEaten(jObject.getInt("CaloriesEaten"));
            caloriesPoint.setCaloriesBurned(jObject.getInt("CaloriesBurned"));
            caloriesPoint.setCarbohydrates(jObject.getDouble("Carbohydrates"));
            caloriesPoint.setFats(jObject.getDouble("Fats"));
            caloriesPoint.setProteins(jObject.getDouble("Proteins"));
            caloriesGraphPoints.add(caloriesPoint);
          }
          Intent intent = null;
          // Uses the same condition as onPreExecute, so the dataset's series count (2 or 3)
          // matches the renderer's.
          if (!isNutrition || isCalories)
            intent =
                ChartFactory.getBarChartIntent(thisActivity,
                    getCaloriesDataset(), renderer, BarChart.Type.DEFAULT);
          else if (isNutrition && !isCalories)
            intent =
                ChartFactory.getBarChartIntent(thisActivity,
                    getNutritionsDataset(), renderer, BarChart.Type.DEFAULT);
          ChartActivity.this.startActivity(intent);

        } catch (JSONException e)
        {
          e.printStackTrace();
          Toast.makeText(ChartActivity.this,
              getResources().getString(R.string.networkerror),
              Toast.LENGTH_SHORT).show();
        }
      }
      if (progressDialog.isShowing())
      {
        progressDialog.dismiss();
      }
      super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
      // Uses the same server and user ID as the weight request but a different endpoint.
      caloriesResult =
          graphOperations("http://" + Common.ServerIP
              + "/CaloriesCounterService.svc/sCaloriesCounter/EatenBurnedHistory?UserID="
              + pref.getInt("ID", 0));
      Log.d("calories", "" + caloriesResult);
      return null;
    }
  }
}
