/*
 * Contract that each local report service fulfils, plus default building of the Jasper parameters.
 * parametros() fetches the brasão through buscarBrasaoPorIdCliente. When one exists, it adds the
 * decoded image and entity name; otherwise the map stays empty.
 */
package br.com.seltebex.tramitacaoprocesso.controller.relatorio.local;

import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.brasao.BrasaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.TpFormatoExportarRelatorio;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;

import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public interface LocalRelatorioResolver {

   /**
    * Path passed with the Jasper file name to the PDF and HTML generators.
    */
   String CAMINHO_JASPER = "/relatorio/locais";

   BrasaoControlador getBrasaoControlador();

   void gerarRelatorio(TpFormatoExportarRelatorio formato, ParamsPaginacaoLocalDTO params, HttpServletResponse response);

   default Map<String, Object> parametros() throws IOException {
      HashMap<String, Object> parametros = new HashMap<>();
      BrasaoFormulario brasaoFormulario = getBrasaoControlador().buscarBrasaoPorIdCliente();
      if (brasaoFormulario.getBrasao() != null) adicionarBrasao(parametros, brasaoFormulario.getBrasao());
      return parametros;
   }

   default void adicionarBrasao(Map<String, Object> parametros, BrasaoVO brasao) throws IOException {
      // ImageIO.read returns null when no installed reader recognises the bytes, and that null is
      // then stored under IMAGEM.
      BufferedImage imagemBuffer = ImageIO.read(new ByteArrayInputStream(brasao.getImagem()));
      parametros.put("IMAGEM", imagemBuffer);
      parametros.put("NOME_ENTIDADE", brasao.getNomeEntidade());
   }

}
