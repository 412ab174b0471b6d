package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Bloco "dados" da resposta de sessão do web plano (token e usuário).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DadosSessaoVO {
  private String tokenUuid;
  private String uuid;
  private String nome;
  private String cpf;
  private String email;
  private String token;
  private String tokenJwt;
  private String idToken;
}
