package br.com.seltebex.tramitacaoprocesso.controller.brasao;

import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The coat of arms as the screen sends and receives it; the image travels as base64 in JSON.
 */
@Data
@NoArgsConstructor
public class BrasaoVO {

  private UUID id;

  private String nomeEntidade;

  private String nome;

  private byte[] imagem;

  private String mimeArquivo;

  private SimNao impressaoCabecalho;

  private SimNao impressaoMarcaDagua;

  public BrasaoVO(BrasaoModel brasao) {
    this.id = brasao.getIdBrasao();
    this.nomeEntidade = brasao.getNomeEntidade();
    this.nome = brasao.getNome();
    this.imagem = brasao.getImagem();
    this.mimeArquivo = brasao.getMimeArquivo();
    this.impressaoCabecalho = brasao.getImpressaoCabecalho();
    this.impressaoMarcaDagua = brasao.getImpressaoMarcaDagua();
  }

  /**
   * Mutates and returns the given model; its id and client are left as they are.
   */
  public BrasaoModel popularBrasaoModelAtravesDoFormulario(BrasaoModel brasao) {
    brasao.setNomeEntidade(nomeEntidade);
    brasao.setNome(nome);
    brasao.setImagem(imagem);
    brasao.setMimeArquivo(mimeArquivo);
    brasao.setImpressaoCabecalho(impressaoCabecalho);
    brasao.setImpressaoMarcaDagua(impressaoMarcaDagua);
    return brasao;
  }

}
